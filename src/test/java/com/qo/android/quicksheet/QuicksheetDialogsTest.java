/*
 * Tests the go-to-cell, rename-sheet and number-format dialogs on a two-sheet workbook. Each test
 * opens a dialog through its menu item or a tab long press and takes it as the latest dialog
 * Robolectric recorded. It then fills fields by resource name and presses OK or Cancel. Last, it
 * checks the selection, the sheet tabs, cell display text or a saved and reopened file.
 */
package com.qo.android.quicksheet;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.CellRange;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetDialogsTest {

    private static final String[] NAMES = {"Data", "Other"};
    /**
     * Sheet XML, one string per name in NAMES. Data has 1234.5 in A1, -7.25 in A2 and in B1 a
     * formula on Other!A1 whose cached value 8 is 7 plus 1; Other has 7 in A1.
     */
    private static final String[] ROWS = {"<row r=\"1\"><c r=\"A1\"><v>1234.5</v></c><c r=\"B1\"><f>Other!A1+1</f>"
            + "<v>8</v></c></row><row r=\"2\"><c r=\"A2\"><v>-7.25</v></c></row>",
        "<row r=\"1\"><c r=\"A1\"><v>7</v></c></row>"};

    /**
     * Same lookup as in the other tests, but among the dialog's own views.
     */
    private static View view(Dialog dialog, String id) {
        View view = dialog.findViewById(ResourceHelper.getViewId(id));
        assertNotNull(id, view);
        return view;
    }

    @Test
    public void goToCellJumpsToTheTypedReferenceAndCancelCloses() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsxSheets("goto.xlsx", NAMES, ROWS), SheetFiles.XLSX);
        SheetFiles.menu(qs, "menu_quicksheet_go_to_cell");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) view(dialog, "qs_dialog_input");
        // The field starts with the active cell's reference.
        assertEquals("A1", input.getText().toString());
        // An unparseable reference keeps the dialog open and sets an error on the field instead of
        // moving.
        input.setText("zz");
        view(dialog, "qs_dialog_ok").performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(input.getError());

        // Absolute markers are accepted. $C$40 is zero-based row 39, column 2, far enough down
        // that the grid must scroll.
        input.setText("$C$40");
        view(dialog, "qs_dialog_ok").performClick();
        SheetFiles.idle();
        assertFalse(dialog.isShowing());
        assertEquals(new CellRange(39, 2, 39, 2, 0), qs.getDocument().selection);
        assertTrue(qs.getSheetController().cellGrid.getScrollY() > 0);

        SheetFiles.menu(qs, "menu_quicksheet_go_to_cell");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "qs_dialog_input")).setText("Other!B3");
        view(dialog, "qs_dialog_ok").performClick();
        SheetFiles.idle();
        assertEquals(1, qs.getDocument().getSheetId());
        assertEquals(new CellRange(2, 1, 2, 1, 1), qs.getDocument().selection);

        SheetFiles.menu(qs, "menu_quicksheet_go_to_cell");
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "qs_dialog_input")).setText("D9");
        // Cancel drops the typed D9 and keeps the previous selection.
        view(dialog, "qs_dialog_cancel").performClick();
        SheetFiles.idle();
        assertFalse(dialog.isShowing());
        assertEquals(new CellRange(2, 1, 2, 1, 1), qs.getDocument().selection);
    }

    @Test
    public void renameSheetRenamesOnlyAChangedNameAndTheNameIsSaved() throws Exception {
        File file = SheetFiles.xlsxSheets("rename.xlsx", NAMES, ROWS);
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        qs.showSheet(1);
        // Sheet 1 is shown, so it is the rename target and the field is prefilled with Other.
        SheetFiles.menu(qs, "menu_quicksheet_rename_sheet");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) view(dialog, "qs_dialog_input");
        assertEquals("Other", name.getText().toString());
        // OK with the name unchanged closes the dialog without marking the document modified.
        view(dialog, "qs_dialog_ok").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(qs.isModified());

        // a long press on the tab opens it as well
        LinearLayout tabs = (LinearLayout) qs.findViewById(ResourceHelper.getViewId("sheet_tabs"));
        assertTrue(tabs.getChildAt(1).performLongClick());
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "qs_dialog_input")).setText("Data");
        // A name another sheet already uses is not applied: the dialog closes and sheet 1 stays
        // Other.
        view(dialog, "qs_dialog_ok").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Other", qs.getDocument().getWorkbook().getSheetName(1));

        assertTrue(tabs.getChildAt(1).performLongClick());
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "qs_dialog_input")).setText("Costs 2024");
        view(dialog, "qs_dialog_cancel").performClick();
        assertEquals("Other", qs.getDocument().getWorkbook().getSheetName(1));

        assertTrue(tabs.getChildAt(1).performLongClick());
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) view(dialog, "qs_dialog_input")).setText("Costs 2024");
        // A real rename updates the tab label and rewrites references in other sheets' formulas.
        // The name is quoted because it contains a space.
        view(dialog, "qs_dialog_ok").performClick();
        SheetFiles.idle();
        assertFalse(dialog.isShowing());
        assertEquals("Costs 2024", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("='Costs 2024'!A1+1", qs.getDocument().getWorkbook().getSheet(0).getCell(0, 1).getInput());
        // Saving and reopening checks that the new name is written and that B1 still evaluates to
        // 8 through the renamed reference.
        assertTrue(qs.save(file));

        SheetDocument again = SheetFiles.openLaidOut(file, SheetFiles.XLSX).getDocument();
        assertEquals("Costs 2024", again.getWorkbook().getSheetName(1));
        assertEquals("8", again.getCellData(0, 1).getDisplayText());
    }

    @Test
    public void numberFormatChangesTheSampleAndTheCells() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsxSheets("format.xlsx", NAMES, ROWS), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        // A1:A2 is selected so the format reaches both the positive and the negative value.
        doc.setSelection(new CellRange(0, 0, 1, 0, 0));
        SheetFiles.menu(qs, "menu_quicksheet_number_format");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sample = (TextView) view(dialog, "qs_nf_sample");
        Spinner category = (Spinner) view(dialog, "qs_nf_category");
        // Category 0 shows the value unformatted, 1234.5.
        assertEquals(0, category.getSelectedItemPosition());
        assertEquals("1234.5", sample.getText().toString());

        // Category 1 shows the decimals row but not the currency row and starts at two decimals,
        // so 1234.5 reads 1234.50.
        category.setSelection(1);
        SheetFiles.idle();
        assertEquals(View.VISIBLE, view(dialog, "qs_nf_decimals_row").getVisibility());
        assertEquals(View.GONE, view(dialog, "qs_nf_currency_row").getVisibility());
        assertEquals("1234.50", sample.getText().toString());
        ((Spinner) view(dialog, "qs_nf_decimals")).setSelection(3);
        SheetFiles.idle();
        ((CheckBox) view(dialog, "qs_nf_thousands")).setChecked(true);
        SheetFiles.idle();
        // Decimals position 3 gives three places and the thousands box adds the separator, so
        // 1234.5 becomes 1,234.500.
        assertEquals("1,234.500", sample.getText().toString());
        Spinner negative = (Spinner) view(dialog, "qs_nf_negative");
        // The negative-style list draws each item from a fixed sample in the current format;
        // position 2 is the parenthesised style.
        assertEquals("(1,234.100)", negative.getItemAtPosition(2).toString());
        negative.setSelection(2);
        SheetFiles.idle();

        category.setSelection(2);
        SheetFiles.idle();
        // Category 2 adds the currency row. Currency position 2 puts the euro sign in front, and
        // the expected positive sample ends in a space.
        assertEquals(View.VISIBLE, view(dialog, "qs_nf_currency_row").getVisibility());
        Spinner currency = (Spinner) view(dialog, "qs_nf_currency");
        currency.setSelection(2);
        SheetFiles.idle();
        assertEquals("\u20ac1,234.500 ", sample.getText().toString());
        assertEquals("(\u20ac1,234.100)", negative.getItemAtPosition(2).toString());

        view(dialog, "qs_nf_ok").performClick();
        SheetFiles.idle();
        assertFalse(dialog.isShowing());
        // OK formats both cells, so -7.25 shows with parentheses, the euro sign and three
        // decimals. One undo then brings A1 back to 1234.5.
        assertEquals("\u20ac1,234.500 ", doc.getCellData(0, 0).getDisplayText());
        assertEquals("(\u20ac7.250)", doc.getCellData(1, 0).getDisplayText());
        qs.handleExtendedOptionsItemSelected(ResourceHelper.getMenuItemId("menu_quicksheet_undo"));
        assertEquals("1234.5", doc.getCellData(0, 0).getDisplayText());

        // dates and times: the list's format goes to the cell
        doc.setSelection(new CellRange(0, 0, 0, 0, 0));
        SheetFiles.menu(qs, "menu_quicksheet_number_format");
        dialog = ShadowDialog.getLatestDialog();
        category = (Spinner) view(dialog, "qs_nf_category");
        sample = (TextView) view(dialog, "qs_nf_sample");
        category.setSelection(3);
        SheetFiles.idle();
        ((Spinner) view(dialog, "qs_nf_date")).setSelection(7);
        SheetFiles.idle();
        // Category 3 is dates; the sample shows A1 read as a date in list format 7.
        assertEquals("1903-05-18", sample.getText().toString());
        category.setSelection(4);
        SheetFiles.idle();
        ((Spinner) view(dialog, "qs_nf_time")).setSelection(2);
        SheetFiles.idle();
        // Category 4 is times. The .5 fraction of 1234.5 is half a day, which time format 2 shows
        // as 12:00 PM; OK applies that to A1.
        assertEquals("12:00 PM", sample.getText().toString());
        view(dialog, "qs_nf_ok").performClick();
        SheetFiles.idle();
        assertEquals("12:00 PM", doc.getCellData(0, 0).getDisplayText());
        SheetFiles.menu(qs, "menu_quicksheet_number_format");
        // Reopening the dialog on the time-formatted cell preselects category 4 from the cell's
        // own format.
        assertEquals(4, ((Spinner) view(ShadowDialog.getLatestDialog(), "qs_nf_category")).getSelectedItemPosition());
    }

    @Test
    public void numberFormatOkKeepsACustomDateFormat() throws Exception {
        // Style 1 applies custom format 166, dd.mm.yyyy, to A1. The XML also declares the font,
        // fill and border that both cell formats refer to.
        File file = SheetFiles.xlsxWithStyles("custom-date.xlsx", "<row r=\"1\"><c r=\"A1\" s=\"1\"><v>45292</v></c></row>",
                "<numFmts count=\"1\"><numFmt numFmtId=\"166\" formatCode=\"dd.mm.yyyy\"/></numFmts><fonts count=\"1\">"
                + "<font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts><fills count=\"1\"><fill><patternFill "
                + "patternType=\"none\"/></fill></fills><borders count=\"1\"><border/></borders><cellXfs count=\"2\">"
                + "<xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/><xf numFmtId=\"166\" fontId=\"0\" "
                + "fillId=\"0\" borderId=\"0\" applyNumberFormat=\"1\"/></cellXfs>");
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        assertEquals("01.01.2024", doc.getCellData(0, 0).getDisplayText());
        SheetFiles.menu(qs, "menu_quicksheet_number_format");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("01.01.2024", ((TextView) view(dialog, "qs_nf_sample")).getText().toString());
        // OK without touching any control must leave the custom code in place, not swap it for a
        // list format.
        view(dialog, "qs_nf_ok").performClick();
        SheetFiles.idle();
        assertEquals("01.01.2024", doc.getCellData(0, 0).getDisplayText());
    }
}
