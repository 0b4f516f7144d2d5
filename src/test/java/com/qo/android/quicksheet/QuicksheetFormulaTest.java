package com.qo.android.quicksheet;

import android.app.AlertDialog;
import android.view.KeyEvent;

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
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("formula.xlsx", 5, 3), SheetFiles.XLSX);
        QSSheetGridControl sheet = qs.getSheetController();
        SheetDocument doc = qs.getDocument();
        float[] e1 = SheetFiles.cellCenter(qs, 0, 4);
        SheetFiles.tap(qs, e1[0], e1[1]);
        SheetFiles.key(qs, KeyEvent.KEYCODE_EQUALS, 0);
        assertTrue("typing = starts a formula", sheet.formulaMode);
        qs.getFormulaBar().getText().append("SUM(");
        SheetFiles.idleFor(600);
        float[] a1 = SheetFiles.cellCenter(qs, 0, 0);
        SheetFiles.tap(qs, a1[0], a1[1]);
        assertEquals("=SUM(A1", qs.getFormulaBar().getText().toString());
        SheetFiles.dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 1, 2);
        assertEquals("=SUM(A1:A3", qs.getFormulaBar().getText().toString());
        qs.getFormulaBar().getText().append(")");
        qs.getFormulaBar().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        assertEquals("=SUM(A1:A3)", doc.getCellText(0, 4));
        assertEquals("600", doc.getCellData(0, 4).getDisplayText());

        float[] f2 = SheetFiles.cellCenter(qs, 1, 5);
        SheetFiles.tap(qs, f2[0], f2[1]);
        SheetFiles.key(qs, KeyEvent.KEYCODE_EQUALS, 0);
        qs.getFormulaBar().getText().append("FOO(1)");
        SheetFiles.idle();
        qs.getFormulaBar().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SheetFiles.idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Incorrect function name", Shadows.shadowOf(error).getMessage().toString());
        assertEquals("", doc.getCellText(1, 5));
    }

    @Test
    public void missingResultsAreComputedOnOpenAndRecalculateUpdatesStaleOnes() throws Exception {
        File file = SheetFiles.xlsx("stale.xlsx", "<row r=\"1\"><c r=\"A1\"><v>7</v></c><c r=\"B1\"><f>A1*2+SUM(A1:A2)</f>"
                + "<v>10</v></c><c r=\"C1\"><f>SUM(A1:A2)</f></c></row><row r=\"2\"><c r=\"A2\"><v>1</v></c></row>", "");
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        assertEquals("8", qs.getDocument().getCellData(0, 2).getDisplayText());
        assertEquals("10", qs.getDocument().getCellData(0, 1).getDisplayText());
        qs.handleExtendedOptionsItemSelected(com.qo.android.base.ResourceHelper.getMenuItemId("menu_quicksheet_recalculate"));
        SheetFiles.idle();
        assertEquals("22", qs.getDocument().getCellData(0, 1).getDisplayText());
    }
}
