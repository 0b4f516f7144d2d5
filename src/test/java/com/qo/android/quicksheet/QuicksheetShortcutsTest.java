/*
 * Keyboard shortcut tests on a grid of numbers: Shift+arrows extend the selection from A1, and
 * Delete, Ctrl+Z/Y and Ctrl+B/I/U then act on every selected cell. Cell text and font flags are
 * read back from the document after each key, and the undo history is shared by clears and
 * formatting.
 */
package com.qo.android.quicksheet;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetShortcutsTest {

    @Test
    public void deleteClearsAndCtrlKeysFormatUndoAndRedo() throws Exception {
        // The helper grid gives A1 "100", C1 "102" and B2 "201", the values the asserts compare
        // against.
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("keys.xlsx", 4, 3), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_SHIFT_ON);
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        // Shift+Down then Shift+Right grows the selection from A1 to A1:B2, so Delete clears those
        // four cells and leaves C1.
        SheetFiles.key(qs, KeyEvent.KEYCODE_DEL, 0);
        assertEquals("", doc.getCellText(0, 0));
        assertEquals("", doc.getCellText(1, 1));
        assertEquals("102", doc.getCellText(0, 2));

        SheetFiles.key(qs, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        assertEquals("100", doc.getCellText(0, 0));
        assertEquals("201", doc.getCellText(1, 1));
        SheetFiles.key(qs, KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON);
        assertEquals("", doc.getCellText(1, 1));
        // This undo restores the cleared cells, so the font steps below start from filled cells
        // with the A1:B2 selection intact.
        SheetFiles.key(qs, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);

        SheetFiles.key(qs, KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
        SheetFiles.key(qs, KeyEvent.KEYCODE_I, KeyEvent.META_CTRL_ON);
        SheetFiles.key(qs, KeyEvent.KEYCODE_U, KeyEvent.META_CTRL_ON);
        assertTrue(doc.getCellData(1, 1).getStyle().getFont().bold);
        assertTrue(doc.getCellData(0, 0).getStyle().getFont().italic);
        assertEquals(1, doc.getCellData(0, 1).getStyle().getFont().underline);
        assertFalse(doc.getCellData(0, 2).getStyle().getFont().bold);
        // One undo reverts only the last step, underline, and leaves italic in place.
        SheetFiles.key(qs, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        assertEquals(0, doc.getCellData(0, 1).getStyle().getFont().underline);
        assertTrue(doc.getCellData(0, 1).getStyle().getFont().italic);
        // The selection is already bold, so Ctrl+B toggles bold off rather than applying it again.
        SheetFiles.key(qs, KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
        assertFalse(doc.getCellData(1, 1).getStyle().getFont().bold);
    }

    @Test
    public void ctrlKeysToggleTheSelectedCellsStyleWithTheToolboxClosed() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("toggle.xlsx", 3, 3), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        // No selection has been made yet, so Ctrl+B acts on the cursor cell A1.
        SheetFiles.key(qs, KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
        assertTrue(doc.getCellData(0, 0).getStyle().getFont().bold);
        // The tap goes to B2's centre, moving the selection there before the next shortcuts.
        float[] b2 = SheetFiles.cellCenter(qs, 1, 1);
        SheetFiles.tapInWindow(qs, b2[0], b2[1]);
        SheetFiles.key(qs, KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
        assertTrue(doc.getCellData(1, 1).getStyle().getFont().bold);
        SheetFiles.key(qs, KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON);
        assertFalse(doc.getCellData(1, 1).getStyle().getFont().bold);
    }
}
