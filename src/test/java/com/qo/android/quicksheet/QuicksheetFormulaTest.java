/*
 * Robolectric tests that drive formula entry on an opened workbook through taps, keys and the
 * formula bar, then read the results back from the document. Each test opens a laid-out sheet
 * through SheetFiles and idles the main looper after input so that posted UI work has run before
 * the asserts. The pickSum helper reaches the function picker through the fx button, and the
 * toolbox test reuses it. The last two tests load raw sheet XML to check what the calculator shows
 * on open and after Recalculate.
 */
package com.qo.android.quicksheet;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.dragtoolbox.control.QSDragToolboxControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetFormulaTest {

    @Test
    public void tappedCellsGoIntoTheFormulaAndWrongNamesAreRefused() throws Exception {
        // The expected values fit a grid where the cell at row r, column c holds (r+1)*100+c, so
        // B1:B3 is 101+201+301 = 603. E1 (row 0, column 4) lies outside the filled columns, and
        // the undo check below expects it back to empty.
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("formula.xlsx", 6, 2), SheetFiles.XLSX);
        QSSheetGridControl sheet = qs.getSheetController();
        SheetDocument doc = qs.getDocument();
        float[] e1 = SheetFiles.cellCenter(qs, 0, 4);
        SheetFiles.tap(qs, e1[0], e1[1]);
        SheetFiles.key(qs, KeyEvent.KEYCODE_EQUALS, 0);
        assertTrue("typing = starts a formula", sheet.formulaMode);
        qs.getFormulaBar().getText().append("SUM(");
        SheetFiles.idleFor(600);
        float[] b1 = SheetFiles.cellCenter(qs, 0, 1);
        // In formula mode, tapping B1 inserts its reference into the bar text instead of moving
        // the selection.
        SheetFiles.tap(qs, b1[0], b1[1]);
        assertEquals("=SUM(B1", qs.getFormulaBar().getText().toString());
        assertTrue("the tap keeps the formula and the bar's focus", sheet.formulaMode && qs.getFormulaBar().hasFocus());
        // Dragging the selection's bottom handle down to row index 2 widens the inserted B1 into
        // B1:B3.
        SheetFiles.dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 1, 2);
        assertEquals("=SUM(B1:B3", qs.getFormulaBar().getText().toString());
        qs.getFormulaBar().getText().append(")");
        qs.getFormulaBar().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertEquals("=SUM(B1:B3)", doc.getCellText(0, 4));
        assertEquals("603", doc.getCellData(0, 4).getDisplayText());
        // One undo removes the whole committed formula.
        SheetFiles.menu(qs, "menu_quicksheet_undo");
        assertEquals("", doc.getCellText(0, 4));

        float[] f2 = SheetFiles.cellCenter(qs, 1, 5);
        SheetFiles.tap(qs, f2[0], f2[1]);
        SheetFiles.key(qs, KeyEvent.KEYCODE_EQUALS, 0);
        qs.getFormulaBar().getText().append("FOO(1)");
        SheetFiles.idle();
        // Counting the dialogs before Enter makes the check exact, so only the unknown-function
        // error may add one.
        int shown = ShadowDialog.getShownDialogs().size();
        qs.getFormulaBar().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertEquals("one error dialog", shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Incorrect function name", Shadows.shadowOf(error).getMessage().toString());
        assertEquals("", doc.getCellText(1, 5));
    }

    /** fx, then SUM picked from Math & Trig and OK. */
    static void pickSum(Quicksheet qs) {
        qs.findViewById(ResourceHelper.getViewId("fx_button")).performClick();
        SheetFiles.idle();
        // The dialog's root is reached from its OK button, so tapRow can search the picker's list
        // from there.
        View root = ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("button_ok")).getRootView();
        QuicksheetFunctionPickerTest.tapRow(root, "Math & Trig");
        QuicksheetFunctionPickerTest.tapRow(root, "SUM");
        root.findViewById(ResourceHelper.getViewId("button_ok")).performClick();
        SheetFiles.idleFor(600);
    }

    @Test
    public void thePhoneToolboxComesBackAfterAFunctionPickedACellByTap() throws Exception {
        // D1 is tapped first so that the picked SUM goes into it. The later tap on B6 adds B6 to
        // the formula instead of moving away.
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("fxtap.xlsx", 6, 2), SheetFiles.XLSX);
        QSDragToolboxControl toolbox = (QSDragToolboxControl) qs.getCellToolbox();
        float[] d1 = SheetFiles.cellCenter(qs, 0, 3);
        SheetFiles.tap(qs, d1[0], d1[1]);
        pickSum(qs);
        float[] b6 = SheetFiles.cellCenter(qs, 5, 1);
        SheetFiles.tap(qs, b6[0], b6[1]);
        qs.getFormulaBar().getText().append(")");
        qs.getFormulaBar().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertEquals("=SUM(B6)", qs.getDocument().getCellText(0, 3));
        // After the commit, the drag toolbox must show again and the Format menu must open it.
        assertEquals(View.VISIBLE, toolbox.dragToolbox.getVisibility());
        SheetFiles.menu(qs, "menu_quicksheet_menu_format");
        assertTrue(toolbox.isOpen());
    }

    @Test
    public void missingResultsAreComputedOnOpenAndRecalculateUpdatesStaleOnes() throws Exception {
        // A1 = 7 and A2 = 1. B1 carries a stored result of 10 that does not match its formula, and
        // C1 has no stored result.
        File file = SheetFiles.xlsx("stale.xlsx", "<row r=\"1\"><c r=\"A1\"><v>7</v></c><c r=\"B1\"><f>A1*2+SUM(A1:A2)</f>"
                + "<v>10</v></c><c r=\"C1\"><f>SUM(A1:A2)</f></c></row><row r=\"2\"><c r=\"A2\"><v>1</v></c></row>", "");
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        // C1 is computed on open as SUM(A1:A2) = 7 + 1 = 8, while B1 keeps its stored 10.
        assertEquals("8", qs.getDocument().getCellData(0, 2).getDisplayText());
        assertEquals("10", qs.getDocument().getCellData(0, 1).getDisplayText());
        qs.handleExtendedOptionsItemSelected(com.qo.android.base.ResourceHelper.getMenuItemId("menu_quicksheet_recalculate"));
        SheetFiles.idle();
        // Recalculate replaces the stale value: 7*2 + 8 = 22.
        assertEquals("22", qs.getDocument().getCellData(0, 1).getDisplayText());
    }

    @Test
    public void conditionsOnCellsAndCountsOverBlanksErrorsAndTextNumbers() throws Exception {
        // A1 = 1, A2 is blank and A3 = 5. F1 divides by zero, and F2 and F3 hold 2 and 3.
        File file = SheetFiles.xlsx("conditions.xlsx", "<row r=\"1\"><c r=\"A1\"><v>1</v></c><c r=\"B1\"><f>IF(A1,\"yes\","
                + "\"no\")</f></c><c r=\"C1\"><f>AND(A1:A3)</f></c><c r=\"D1\"><f>COUNTIF(A1:A3,\"5\")</f></c>"
                + "<c r=\"E1\"><f>COUNT(F1:F3)</f></c><c r=\"F1\"><f>1/0</f></c></row><row r=\"2\"><c r=\"F2\"><v>2</v></c>"
                + "</row><row r=\"3\"><c r=\"A3\"><v>5</v></c><c r=\"F3\"><v>3</v></c></row>", "");
        SheetDocument doc = SheetFiles.openLaidOut(file, SheetFiles.XLSX).getDocument();
        // IF takes A1's 1 as true, and AND over A1:A3 is TRUE, so the blank A2 does not count as
        // false. COUNTIF's text criterion "5" matches the number in A3 once. COUNT over F1:F3
        // leaves out F1's error and gives 2.
        assertEquals("yes", doc.getCellData(0, 1).getDisplayText());
        assertEquals("TRUE", doc.getCellData(0, 2).getDisplayText());
        assertEquals("1", doc.getCellData(0, 3).getDisplayText());
        assertEquals("2", doc.getCellData(0, 4).getDisplayText());
    }
}
