/*
 * A Robolectric test that opens the phone's action bar with the Menu key. It checks which of Undo
 * and Redo are enabled as a cell is cleared and undone, and as a formula edit starts and ends.
 * QuicksheetRowsColumnsTest shares the item and menuKey helpers.
 */
package com.qo.android.quicksheet;

import android.view.KeyEvent;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.actionbar.QSScrollPopupActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The spreadsheet editor's bottom toolbar on a phone: Undo and Redo follow the action history and
 * are off while a formula is built.
 */
@RunWith(RobolectricTestRunner.class)
public class QuicksheetMenuBarTest {

    /**
     * The bar's view for a menu item is looked up by resource name, and tests read the enabled
     * state from that view.
     */
    static View item(QSScrollPopupActionBar bar, String name) {
        return bar.getItemViewById(ResourceHelper.getMenuItemId(name));
    }

    /**
     * Sends a full press, down then up, and idles so that the bar has reacted before callers look
     * at it.
     */
    static void menuKey(Quicksheet qs) {
        qs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        qs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        SheetFiles.idle();
    }

    @Test
    public void undoRedoFollowTheHistoryStayOpenAndAreOffWhileAFormulaIsBuilt() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("bar.xlsx", 3, 2), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        menuKey(qs);
        QSScrollPopupActionBar bar = (QSScrollPopupActionBar) qs.getToolbox();
        assertTrue(bar.isActive());
        assertTrue(bar.popupWindow.isShowing());
        // A freshly opened file has no history, so both items start off.
        assertFalse(item(bar, "menu_quicksheet_undo").isEnabled());
        assertFalse(item(bar, "menu_quicksheet_redo").isEnabled());

        // Clear empties A1, which holds 100 here, and the bar must stay open after the click.
        item(bar, "menu_quicksheet_clear").performClick();
        SheetFiles.idle();
        assertEquals("", doc.getCellText(0, 0));
        assertTrue(bar.popupWindow.isShowing());
        assertTrue(item(bar, "menu_quicksheet_undo").isEnabled());

        item(bar, "menu_quicksheet_undo").performClick();
        SheetFiles.idle();
        assertEquals("100", doc.getCellText(0, 0));
        assertFalse(item(bar, "menu_quicksheet_undo").isEnabled());
        assertTrue(item(bar, "menu_quicksheet_redo").isEnabled());

        // Starting a formula edit turns Redo off without losing the redo step, which comes back
        // when the edit ends.
        qs.startFormulaEdit();
        SheetFiles.idle();
        assertFalse(item(bar, "menu_quicksheet_redo").isEnabled());
        qs.endFormulaEdit();
        SheetFiles.idle();
        assertTrue(item(bar, "menu_quicksheet_redo").isEnabled());

        // A second Menu press closes the bar.
        SheetFiles.key(qs, KeyEvent.KEYCODE_MENU, 0);
        assertFalse(bar.isActive());
        assertFalse(bar.popupWindow.isShowing());
    }
}
