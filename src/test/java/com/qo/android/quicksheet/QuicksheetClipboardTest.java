/*
 * Checks that cut, copy and paste move cell text and formulas between the grid, the system
 * clipboard and another sheet, whether started by Ctrl keys or by the floating toolbar. The
 * asserts expect numbers() to fill zero-based cell (r, c) with (r+1)*100+c, so A1 is 100 and B2 is
 * 201.
 */
package com.qo.android.quicksheet;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.qo.android.quickcommon.ui.ButtonsFloatingToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CellRange;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetClipboardTest {

    @Test
    public void cutCopyAndPasteByKeysAndByTheFloatingToolbar() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("clip.xlsx", 4, 3), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        ButtonsFloatingToolbar toolbar = (ButtonsFloatingToolbar) qs.findViewById(
                com.qo.android.base.ResourceHelper.getViewId("floating_toolbar"));
        // Shift with Down, then Right, grows the selection from A1 to A1:B2, and a multi-cell
        // selection shows the floating toolbar.
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_SHIFT_ON);
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Button 1 copies. The clip separates columns with tabs and rows with newlines.
        toolbar.getButton(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) qs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100\t101\n200\t201", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        qs.getSheetController().moveCursorTo(0, 3);
        // Moving the cursor to a single cell hides the toolbar.
        assertEquals(View.GONE, toolbar.getVisibility());
        // Pasting at D1, cell (0, 3), writes the whole 2 by 2 block, so 100 lands in D1 and 201 in
        // E2, cell (1, 4).
        SheetFiles.key(qs, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        assertEquals("100", doc.getCellText(0, 3));
        assertEquals("201", doc.getCellText(1, 4));

        qs.getSheetController().moveCursorTo(2, 0);
        SheetFiles.key(qs, KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON);
        // A3, holding 300, is cut and F5:F6 selected. Toolbar button 2 then pastes at the range's
        // top-left cell F5, cell (4, 5), empties A3 and hides the toolbar.
        doc.setSelection(new CellRange(4, 5, 5, 5, 0));
        SheetFiles.idle();
        toolbar.getButton(2).performClick();
        SheetFiles.idle();
        assertEquals("300", doc.getCellText(4, 5));
        assertEquals("", doc.getCellText(2, 0));
        assertEquals(View.GONE, toolbar.getVisibility());

        qs.getSheetController().moveCursorTo(3, 1);
        // Outside plain text splits on its tab into B4 and C4. The leading = makes C4 a formula,
        // displayed as its result 2.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("t", "x\t=1+1"));
        SheetFiles.key(qs, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        assertEquals("x", doc.getCellText(3, 1));
        assertEquals("2", doc.getCellData(3, 2).getDisplayText());
    }

    @Test
    public void aCutPastedOnAnotherSheetEmptiesTheSheetItWasCutFrom() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsxSheets("cutsheets.xlsx", new String[] {"Data", "Other"},
                new String[] {"<row r=\"1\"><c r=\"A1\"><v>5</v></c></row>", "<row r=\"1\"><c r=\"A1\"><v>7</v></c></row>"}),
                SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        qs.getSheetController().moveCursorTo(0, 0);
        // Data A1 is cut and pasted into Other C3. The source cell object must be gone from sheet
        // 0, not just blanked, while Other keeps its own A1 of 7.
        SheetFiles.key(qs, KeyEvent.KEYCODE_X, KeyEvent.META_CTRL_ON);
        qs.showSheet(1);
        SheetFiles.idle();
        qs.getSheetController().moveCursorTo(2, 2);
        SheetFiles.key(qs, KeyEvent.KEYCODE_V, KeyEvent.META_CTRL_ON);
        assertEquals("5", doc.getCellText(2, 2));
        assertEquals("7", doc.getCellText(0, 0));
        assertEquals(null, doc.getWorkbook().getSheet(0).getCell(0, 0));
    }
}
