/*
 * Opens a generated .docx in the Quickword activity and presses and releases the Menu key to show
 * the bottom menu bar. It then clicks the bar's change-view item and checks three things: reflow
 * mode flipped, the bar is no longer active, and its popup window has closed.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.qo.android.base.ResourceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The word editor's bottom bar: Menu opens it from the editor's menu, a tap on an item runs the
 * item's command and closes the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickwordMenuBarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void menuOpensTheBarAndATapRunsTheItem() throws Exception {
        Quickword q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "m.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Runs posted main-looper work so whatever the key handling queued has happened before the
        // popup is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(q.menuBar.popupWindow.isShowing());
        // The starting reflow state is recorded so the test holds for whichever mode the document
        // opened in.
        boolean reflow = q.getPageControl().isReflowMode();

        q.menuBar.getItemViewById(ResourceHelper.getMenuItemId("menu_quickword_change_view")).performClick();
        assertTrue(q.getPageControl().isReflowMode() != reflow);
        assertFalse(q.menuBar.isActive());
        assertFalse(q.menuBar.popupWindow.isShowing());
    }
}
