/*
 * Robolectric tests that insert and delete rows and columns and check the cells, undo, and
 * formulas on two sheets that point at the changed cells. Helpers tap a row or column header to
 * select it, open the bar with the Menu key, and click its items by resource name. Cell inputs are
 * read by A1-style reference and joined into one string, so that all the affected formulas are
 * compared at once.
 */
package com.qo.android.quicksheet;

import android.view.MotionEvent;

import com.qo.android.quickcommon.actionbar.QSScrollPopupActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;

/**
 * Rows and columns inserted and deleted from the phone's menu bar: the cells below or right move,
 * formulas follow, one undo step each; the bar greys column items while whole rows are selected
 * and row items while whole columns are.
 */
@RunWith(RobolectricTestRunner.class)
public class QuicksheetRowsColumnsTest {

    private static void tapHeader(Quicksheet qs, boolean row, int index) {
        QSSheetGridControl s = qs.getSheetController();
        float[] cell = SheetFiles.cellCenter(qs, row ? index : 0, row ? 0 : index);
        // For a row, the touch is in the middle of the row header at that row's height. For a
        // column, it is in the middle of the column header above that column.
        float x = row ? s.rowHeader.getWidth() / 2f : cell[0];
        float y = row ? cell[1] : s.columnHeader.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, x, y, t);
        SheetFiles.touch(qs, MotionEvent.ACTION_UP, x, y, t + 50);
    }

    private static QSScrollPopupActionBar openBar(Quicksheet qs) {
        QuicksheetMenuBarTest.menuKey(qs);
        return (QSScrollPopupActionBar) qs.getToolbox();
    }

    private static void click(QSScrollPopupActionBar bar, String name) {
        QuicksheetMenuBarTest.item(bar, name).performClick();
        SheetFiles.idle();
    }

    /** The inputs of cells ("B2" on the first sheet, "Sums!A1" on the second), joined by '|'. */
    private static String inputs(SheetDocument doc, String... refs) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (String ref : refs) {
            // Without a '!', indexOf gives -1, so the whole reference is kept. Any sheet prefix
            // selects sheet index 1, whatever name it gives.
            String cell = ref.substring(ref.indexOf('!') + 1);
            // The parser's row and column are 1-based, hence the minus one for the 0-based cells.
            // A missing cell reads as empty.
            unnamed.CellValue value = doc.getWorkbook().getSheet(ref.contains("!") ? 1 : 0).getCell(
                    unnamed.CellReferenceParser.getRow(cell) - 1, unnamed.CellReferenceParser.getColumn(cell) - 1);
            texts.add(value == null ? "" : value.getInput());
        }
        return String.join("|", texts);
    }

    /** Whether the bar's row items and column items are on. */
    private static void assertItems(QSScrollPopupActionBar bar, boolean rows, boolean columns) {
        for (String item : new String[] {"insert_row", "delete_row", "insert_column", "delete_column"}) {
            // Items ending in "row" follow the rows flag, and the column items follow the columns
            // flag.
            assertEquals(item, item.endsWith("row") ? rows : columns,
                    QuicksheetMenuBarTest.item(bar, "menu_quicksheet_" + item).isEnabled());
        }
    }

    @Test
    public void insertAndDeleteRowsAndColumnsFromTheBar() throws Exception {
        // Data holds A1=1, B1=10, C1=100, D1=A2+$B$3, A2=2 and B3=30, and Sums refers to Data from
        // a second sheet.
        String data = "<row r=\"1\"><c r=\"A1\"><v>1</v></c><c r=\"B1\"><v>10</v></c><c r=\"C1\"><v>100</v></c>"
                + "<c r=\"D1\"><f>A2+$B$3</f></c></row><row r=\"2\"><c r=\"A2\"><v>2</v></c></row>"
                + "<row r=\"3\"><c r=\"B3\"><v>30</v></c></row>";
        String sums = "<row r=\"1\"><c r=\"A1\"><f>SUM(Data!A1:A4)</f></c><c r=\"B1\"><f>'Data'!B3*2</f></c></row>";
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsxSheets("shift.xlsx", new String[] {"Data", "Sums"},
                new String[] {data, sums}), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();

        // Header index 1 selects row 2.
        tapHeader(qs, true, 1);
        assertEquals(3, doc.selectionMode);
        QSScrollPopupActionBar bar = openBar(qs);
        assertItems(bar, true, false);

        String[] refs = {"A2", "A3", "B2", "D1", "Sums!A1", "Sums!B1"};
        assertEquals("2|||=A2+$B$3|=SUM(Data!A1:A4)|='Data'!B3*2", inputs(doc, refs));
        // Inserting at row 2 moves A2 to A3 and shifts every reference at or below row 2 down by
        // one, relative or absolute, on either sheet. SUM's A1:A4 grows to A1:A5, and D1 is 2 + 30
        // = 32.
        click(bar, "menu_quicksheet_insert_row");
        assertEquals("|2||=A3+$B$4|=SUM(Data!A1:A5)|='Data'!B4*2", inputs(doc, refs));
        assertEquals("32", doc.getCellData(0, 3).getDisplayText());
        click(bar, "menu_quicksheet_undo");
        assertEquals("2|||=A2+$B$3|=SUM(Data!A1:A4)|='Data'!B3*2", inputs(doc, refs));
        // Deleting row 2 lifts B3's 30 into B2. D1's A2 pointed into the deleted row and becomes
        // #REF!, while $B$3 and the other references move up and the SUM range shrinks.
        click(bar, "menu_quicksheet_delete_row");
        assertEquals("||30|=#REF!+$B$2|=SUM(Data!A1:A3)|='Data'!B2*2", inputs(doc, refs));
        click(bar, "menu_quicksheet_undo");
        // The Menu key closes the bar before the column header is tapped.
        SheetFiles.key(qs, android.view.KeyEvent.KEYCODE_MENU, 0);

        tapHeader(qs, false, 1);
        assertEquals(4, doc.selectionMode);
        bar = openBar(qs);
        assertItems(bar, false, true);
        String[] row1 = {"B1", "C1", "D1", "Sums!B1"};
        // Deleting column B moves C1 and D1 left, and every reference into column B, including the
        // one from Sums, becomes #REF!.
        click(bar, "menu_quicksheet_delete_column");
        assertEquals("100|=A2+#REF!||=#REF!*2", inputs(doc, row1));
        // Inserting column B shifts the cells right again but does not restore the #REF!
        // references.
        click(bar, "menu_quicksheet_insert_column");
        assertEquals("|100|=A2+#REF!|=#REF!*2", inputs(doc, row1));
        // Each change is one undo step, so two undos bring back the original inputs.
        click(bar, "menu_quicksheet_undo");
        click(bar, "menu_quicksheet_undo");
        assertEquals("10|100|=A2+$B$3|='Data'!B3*2", inputs(doc, row1));
    }

    @Test
    public void insertedRowsKeepHiddenRowsThatLieTheirCountApart() throws Exception {
        // Rows 5 and 7 of the file are hidden, which are 0-based rows 4 and 6.
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsx("hidden.xlsx", "<row r=\"1\"><c r=\"A1\"><v>1</v></c></row>"
                + "<row r=\"5\" hidden=\"1\"/><row r=\"7\" hidden=\"1\"/>", ""), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        // Inserting with two rows selected shifts the hidden rows down by two, from 4 and 6 to 6
        // and 8.
        doc.setSelection(new unnamed.CellRange(0, 0, 1, 0, 0));
        qs.handleExtendedOptionsItemSelected(com.qo.android.base.ResourceHelper.getMenuItemId("menu_quicksheet_insert_row"));
        SheetFiles.idle();
        assertEquals("[6, 8]", doc.getActiveSheet().hiddenRows.toString());
    }
}
