/*
 * Checks that a long press on a cell first selects that cell, then opens a cell menu titled with
 * its reference whose Copy item copies the pressed cell.
 */
package com.qo.android.quicksheet;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CellRange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetContextMenuTest {

    @Test
    public void longPressOpensTheCellMenuOnThePressedCell() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("menu.xlsx", 4, 3), SheetFiles.XLSX);
        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        // The down event at C3's centre gives the sheet view the press position that the long
        // click then acts on.
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, c3[0], c3[1], SystemClock.uptimeMillis());
        assertTrue(qs.getSheetController().sheetView.performLongClick());
        SheetFiles.idle();
        assertEquals(new CellRange(2, 2, 2, 2, 0), qs.getDocument().selection);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals("C3", Shadows.shadowOf(menu).getTitle().toString());
        // Item 1 must be Copy. Clicking it copies C3, cell (2, 2), whose generated value is 302.
        CharSequence[] items = Shadows.shadowOf(menu).getItems();
        assertEquals("Copy", items[1].toString());
        Shadows.shadowOf(menu).clickOnItem(1);
        SheetFiles.idle();
        ClipboardManager clipboard = (ClipboardManager) qs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("302", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
