/*
 * Drives the scrolling popup toolbox on a presentation editor's slide view in one test. A menu
 * inflated into a PopupMenu is fed to the toolbox with a header icon and title, shown at the
 * bottom, then exercised through item clicks, a submenu and a key press. A single undo action on
 * the shared UndoManager singleton counts undo and redo calls in a one-element array, so the test
 * can see that the undo click reached the manager and that the open toolbox refreshes its items.
 * The order matters: the toolbox is shown, closed, cleared and refilled before the last checks on
 * a closed toolbox.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.Editors;
import com.qo.android.quickpoint.Quickpoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.UndoAction;
import unnamed.UndoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The popup toolbox version of the toolbar (header item, undo history refresh, submenu collapse),
 * hosted on the presentation editor's slide.
 */
@RunWith(RobolectricTestRunner.class)
public class QPScrollPopupToolboxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lets the editor's pending work run so the views reflect each step before the next assertion.
     */
    static void idle() {
        Editors.idle();
    }

    /**
     * Resolves a menu item id by name; used both to look up item views and to compare the ids the
     * click callback records.
     */
    static int id(String name) {
        return ResourceHelper.getMenuItemId(name);
    }

    /**
     * Sends only a key-down event straight to the view, then idles so any close it triggers has
     * run.
     */
    static void key(View view, int keyCode) {
        view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    @Test
    public void headerUndoKeepsOpenAndRefreshesOtherItemsCloseSubmenuCollapses() throws Exception {
        Quickpoint quickpoint = Editors.presentation(folder.getRoot()).get();
        View anchor = quickpoint.findViewById(ResourceHelper.getViewId("qp_slide_view"));
        List<Integer> clicked = new ArrayList<>();
        // One-element array so the anonymous undo action can change the count: undo lowers it,
        // redo raises it.
        int[] text = {0};
        UndoManager.getInstance().add(new UndoAction() {
            @Override
            public void undo() {
                text[0]--;
            }

            @Override
            public void redo() {
                text[0]++;
            }
        });
        // Every clicked id is recorded; only the undo id also calls the manager, which moves
        // text[0] from 0 to -1.
        QPScrollPopupToolbox toolbox = new QPScrollPopupToolbox(anchor, id -> {
            clicked.add(id);
            if (id == id("menu_quickpoint_undo")) {
                UndoManager.getInstance().undo();
            }
        });
        Menu menu = new PopupMenu(quickpoint, anchor).getMenu();
        quickpoint.getMenuInflater().inflate(ResourceHelper.getLayoutId("quickpoint_menu"), menu);
        toolbox.addMenu(menu);
        toolbox.addHeaderIcon(ResourceHelper.getDrawableId("qp_icon_edit"));
        toolbox.setHeaderTitle("Deck");
        toolbox.showAtBottom();
        idle();
        assertTrue(toolbox.popupWindow.isShowing());
        // the header and 8 items, with a delimiter between each two
        assertEquals(17, toolbox.tracksContainer.getChildCount());
        // A long press on the child at index 14 is expected to toast the header title set above.
        toolbox.getItemView(14).performLongClick();
        assertEquals("Deck", ShadowToast.getTextOfLatestToast());

        View undo = toolbox.getItemView(id("menu_quickpoint_undo"));
        undo.performClick();
        idle();
        assertEquals(-1, text[0]);
        // Clicking the undo item must leave the toolbox open and refresh the other items: with the
        // only action undone, undo is disabled and redo enabled.
        assertTrue(toolbox.menuShowing);
        assertFalse(undo.isEnabled());
        assertTrue(toolbox.getItemView(id("menu_quickpoint_redo")).isEnabled());

        toolbox.getItemView(id("qp_menu_edit")).performClick();
        assertTrue(toolbox.isVerticalToolboxShowing());
        // Collapsing the submenu opened by the edit item hides only the submenu; the toolbox
        // itself stays shown.
        toolbox.collapseVerticalToolbox();
        assertFalse(toolbox.isVerticalToolboxShowing());
        assertTrue(toolbox.popupWindow.isShowing());
        toolbox.getItemView(id("qp_menu_edit")).performClick();
        // The menu key, sent to the reopened submenu's content view, closes both popups.
        key(toolbox.verticalToolbox.popupWindow.getContentView(), KeyEvent.KEYCODE_MENU);
        assertFalse(toolbox.isVerticalToolboxShowing());
        // no touch on the toolbox itself: it closes with its submenu
        assertFalse(toolbox.popupWindow.isShowing());

        // Clears and refills the same menu so the toolbox can be shown again after it closed.
        toolbox.clearItems();
        toolbox.addMenu(menu);
        toolbox.showAtBottom();
        // A plain item click closes the toolbox and is the second id recorded, after undo.
        toolbox.getItemView(id("qp_menu_sort")).performClick();
        idle();
        assertFalse(toolbox.menuShowing);
        assertEquals(List.of(id("menu_quickpoint_undo"), id("qp_menu_sort")), clicked);
        // closed, it no longer follows the undo history
        View undoItem = toolbox.getItemView(id("menu_quickpoint_undo"));
        // Disabled by hand so the redo below would have to re-enable it if the closed toolbox
        // still tracked the history.
        undoItem.setEnabled(false);
        UndoManager.getInstance().redo();
        idle();
        assertFalse(undoItem.isEnabled());
    }
}
