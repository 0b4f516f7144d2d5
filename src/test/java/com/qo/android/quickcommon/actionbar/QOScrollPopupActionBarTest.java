/*
 * Tests the editors' bottom toolbar by opening the presentation editor through Editors and
 * pressing the Menu key. The bar is read from Quickpoint's private field menuBar by reflection,
 * and the tests then tap items, long-press them, open the vertical submenu, drag the scroller,
 * rotate the screen and send outside touches. open sets the shared quickpoint and controller
 * fields, so each test calls it first; every input helper idles afterwards so popups have shown or
 * closed before the next assertion.
 */
package com.qo.android.quickcommon.actionbar;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.Editors;
import com.qo.android.quickpoint.Quickpoint;
import com.qo.android.quickpoint.QuickpointTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The editors' bottom toolbar and its submenus, as the presentation editor on a phone opens them
 * with the Menu key.
 */
@RunWith(RobolectricTestRunner.class)
public class QOScrollPopupActionBarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The editor under test; set by open and used by every helper.
     */
    Quickpoint quickpoint;
    /**
     * Kept so the rotation test can push a configuration change through the same activity.
     */
    ActivityController<Quickpoint> controller;

    Quickpoint open() throws Exception {
        controller = Editors.presentation(folder.getRoot());
        quickpoint = controller.get();
        return quickpoint;
    }

    static void idle() {
        Editors.idle();
    }

    /**
     * Sends only a key-down event and returns whether the editor handled it, then idles so the
     * bar's popup has shown or closed.
     */
    boolean key(int keyCode) {
        boolean handled = quickpoint.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
        return handled;
    }

    /** Menu opens the editor's toolbar. */
    QPScrollPopupActionBar menuBar() throws Exception {
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        // The bar is private to Quickpoint, so reflection is the only way to reach it; the field
        // lookup fails the test if the name changes.
        Field field = Quickpoint.class.getDeclaredField("menuBar");
        field.setAccessible(true);
        QPScrollPopupActionBar bar = (QPScrollPopupActionBar) field.get(quickpoint);
        // A bar that is active but not showing, or showing but not active, fails here, so every
        // caller starts from an open bar.
        assertTrue(bar.isActive());
        assertTrue(bar.window.isShowing());
        return bar;
    }

    static int id(String name) {
        return ResourceHelper.getMenuItemId(name);
    }

    /**
     * Builds an event with the same down and event time at the given view coordinates, dispatches
     * it directly and recycles it, since obtained events come from a pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * Reads the label of a submenu row from its child with the id "text".
     */
    static String text(LinearLayout row) {
        return ((TextView) row.findViewById(ResourceHelper.getViewId("text"))).getText().toString();
    }

    @Test
    public void menuOpensBarTapRunsItemLongPressShowsTitleMenuOrBackCloses() throws Exception {
        open();
        QPScrollPopupActionBar bar = menuBar();
        // 8 items with a separator between each two
        assertEquals(15, bar.mTrack.getChildCount());
        View sort = bar.getItemViewById(id("qp_menu_sort"));
        assertEquals(id("qp_menu_sort"), sort.getId());
        // the window takes the height of its items
        assertTrue(sort.getHeight() > 0);
        // The window height must match the root view, not a fixed size.
        assertEquals(bar.mRootView.getHeight(), bar.window.getHeight());

        // A long press only shows the item's title as a toast; the bar stays open and nothing
        // runs.
        sort.performLongClick();
        assertEquals(quickpoint.getString(ResourceHelper.getStringId("sort")), ShadowToast.getTextOfLatestToast());
        assertTrue(bar.isActive());

        // A tap runs the item, here opening the sorter, and closes the bar; the sorter is hidden
        // again so the next menu press reaches the bar.
        sort.performClick();
        idle();
        assertFalse(bar.isActive());
        assertFalse(bar.window.isShowing());
        assertTrue(quickpoint.isSorterShown());
        quickpoint.showSorter(false);

        menuBar();
        // A second Menu press while the bar shows closes it, and the key is still reported as
        // handled.
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        assertFalse(bar.window.isShowing());
        menuBar();
        // Reopening rebuilds no extra children: the track still holds 15.
        assertEquals(15, bar.mTrack.getChildCount());
        // Back is consumed by the bar: it closes the bar and does not finish the activity.
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertFalse(bar.isActive());
        assertFalse(quickpoint.isFinishing());
    }

    @Test
    public void submenuOpensOnItemClosesOnSecondTapOrDragAndReportsItsItem() throws Exception {
        open();
        // Selects the shape at (60, 60) on the first slide so the edit submenu has a text shape to
        // act on; its text is "Hello".
        quickpoint.select(quickpoint.getModel().getSlide(0).findShapeAt(60, 60));
        QPScrollPopupActionBar bar = menuBar();
        View edit = bar.getItemViewById(id("qp_menu_edit"));

        edit.performClick();
        assertTrue(bar.isVerticalToolboxActive());
        QOVerticalToolbox submenu = bar.mVerticalToolbox;
        LinearLayout rows = (LinearLayout) submenu.popupWindow.getContentView().findViewById(ResourceHelper.getViewId("tracks"));
        // 3 items with a line between each two
        assertEquals(5, rows.getChildCount());
        // The first row is the edit-text item, checked against its string resource.
        assertEquals(quickpoint.getString(ResourceHelper.getStringId("qp_edit_text")), text((LinearLayout) rows.getChildAt(0)));

        // Tapping the same item again closes only the submenu and leaves the bar open.
        edit.performClick();
        assertFalse(bar.isVerticalToolboxActive());
        assertFalse(submenu.popupWindow.isShowing());
        assertTrue(bar.window.isShowing());

        edit.performClick();
        assertTrue(bar.isVerticalToolboxActive());
        // A horizontal drag of 80 pixels on the scroller, from x 10 through 60 to 90, closes the
        // submenu while the bar stays open.
        touch(bar.getmScroller(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(bar.getmScroller(), MotionEvent.ACTION_MOVE, 60, 10);
        touch(bar.getmScroller(), MotionEvent.ACTION_MOVE, 90, 10);
        assertFalse(bar.isVerticalToolboxActive());
        assertTrue(bar.window.isShowing());

        edit.performClick();
        // The submenu is looked up again because each open may create a new toolbox.
        submenu = bar.mVerticalToolbox;
        rows = (LinearLayout) submenu.popupWindow.getContentView().findViewById(ResourceHelper.getViewId("tracks"));
        // Choosing a row closes both popups before the item's text dialog opens, prefilled with
        // the shape's text.
        rows.getChildAt(0).performClick();
        idle();
        assertFalse(submenu.popupWindow.isShowing());
        assertFalse(bar.window.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", ((EditText) QuickpointTest.findByClass(dialog.getWindow().getDecorView(), EditText.class)).getText().toString());
    }


    /**
     * Reads the text of the same shape the tests select at (60, 60).
     */
    String shapeText() {
        return quickpoint.getModel().getSlide(0).findShapeAt(60, 60).getText();
    }

    @Test
    public void presentationBarKeepsUndoRedoOpenAndEnablesThemFromTheHistory() throws Exception {
        open();
        quickpoint.select(quickpoint.getModel().getSlide(0).findShapeAt(60, 60));
        QPScrollPopupActionBar bar = menuBar();
        View undo = bar.getItemViewById(id("menu_quickpoint_undo"));
        View redo = bar.getItemViewById(id("menu_quickpoint_redo"));
        // With no edits in the history, both undo and redo start disabled.
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        bar.getItemViewById(id("qp_menu_edit")).performClick();
        ((LinearLayout) bar.mVerticalToolbox.popupWindow.getContentView().findViewById(ResourceHelper.getViewId("tracks"))).getChildAt(0).performClick();
        idle();
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) QuickpointTest.findByClass(editor, EditText.class)).setText("World");
        // Confirming the dialog with the platform OK label commits "World" to the shape, which
        // adds one step to the history.
        QuickpointTest.findButton(editor, quickpoint.getString(android.R.string.ok)).performClick();
        idle();
        assertEquals("World", shapeText());

        bar = menuBar();
        undo = bar.getItemViewById(id("menu_quickpoint_undo"));
        redo = bar.getItemViewById(id("menu_quickpoint_redo"));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undo and redo keep the bar open and update both items' enabled states at once, so the
        // user can step back and forth without reopening the menu.
        undo.performClick();
        idle();
        assertTrue(bar.window.isShowing());
        assertEquals("Hello", shapeText());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        idle();
        assertTrue(bar.window.isShowing());
        assertEquals("World", shapeText());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }


    /**
     * Finds the row container of the submenu that is open now; call it only after opening a
     * submenu.
     */
    LinearLayout submenuRows(QPScrollPopupActionBar bar) {
        return (LinearLayout) bar.mVerticalToolbox.popupWindow.getContentView().findViewById(ResourceHelper.getViewId("tracks"));
    }

    @Test
    public void hostChangesItemsColourSeparatorsAndRotation() throws Exception {
        open();
        QPScrollPopupActionBar bar = menuBar();
        // These host calls act on a bar that is already showing and take effect at once.
        bar.enableItem(id("qp_menu_sort"), false);
        assertFalse(bar.getItemViewById(id("qp_menu_sort")).isEnabled());
        bar.setItemVisibility(id("qp_menu_layouts"), View.GONE);
        assertEquals(View.GONE, bar.getItemViewById(id("qp_menu_layouts")).getVisibility());
        bar.setBackgroundColor(Color.BLUE);
        assertEquals(Color.BLUE, ((ColorDrawable) bar.mRootView.getBackground()).getColor());

        // sub-items are found when no top-level item has the id
        bar.enableItem(id("qp_menu_font"), false);
        bar.setItemVisibility(id("qp_menu_shape"), View.GONE);
        bar.getItemViewById(id("qp_menu_edit")).performClick();
        LinearLayout rows = submenuRows(bar);
        // With font disabled and shape hidden, three rows remain; the first stays enabled and the
        // third is the disabled one.
        assertEquals(3, rows.getChildCount());
        assertTrue(rows.getChildAt(0).isEnabled());
        assertFalse(rows.getChildAt(2).isEnabled());

        RuntimeEnvironment.setQualifiers("+land");
        // A rotation closes the submenu but keeps the bar showing.
        controller.configurationChange(new Configuration(quickpoint.getResources().getConfiguration()));
        idle();
        assertFalse(bar.isVerticalToolboxActive());
        assertTrue(bar.window.isShowing());

        // Text, removal and separator changes only show after the bar is dismissed, cleared and
        // shown again.
        bar.setItemText(id("qp_menu_sort"), "Order");
        bar.removeItem(id("qp_menu_insert_shape"));
        bar.setHasSeparators(false);
        bar.dismiss();
        bar.removeAllViews();
        bar.show();
        // Eight items less the removed one, with separators off, give 7 children; the disabled
        // state and the new title survive the rebuild.
        assertEquals(7, bar.mTrack.getChildCount());
        assertFalse(bar.getItemViewById(id("qp_menu_sort")).isEnabled());
        bar.getItemViewById(id("qp_menu_sort")).performLongClick();
        assertEquals("Order", ShadowToast.getTextOfLatestToast());

        // After a reset the track is empty and item lookups return null.
        bar.resetContent();
        assertEquals(0, bar.mTrack.getChildCount());
        assertNull(bar.getItem(id("qp_menu_sort")));
    }

    /**
     * Sends ACTION_OUTSIDE at x 10 and the given y to the popup's root view, as the window manager
     * does for touches outside a popup.
     */
    static void outsideTouch(android.widget.PopupWindow window, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 10, y, 0);
        window.getContentView().getRootView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    @Test
    public void touchOutsideClosesPopupSubmenuKeepsBarWhenTouchIsOnIt() throws Exception {
        open();
        QPScrollPopupActionBar bar = menuBar();
        bar.getItemViewById(id("qp_menu_edit")).performClick();
        QOVerticalToolbox submenu = bar.mVerticalToolbox;
        // A touch 20 pixels below the submenu's content closes only the submenu and keeps the bar.
        outsideTouch(submenu.popupWindow, submenu.popupWindow.getContentView().getHeight() + 20);
        assertFalse(submenu.popupWindow.isShowing());
        assertTrue(bar.window.isShowing());

        bar.getItemViewById(id("qp_menu_edit")).performClick();
        submenu = bar.mVerticalToolbox;
        // A touch 20 pixels above it closes both the submenu and the bar.
        outsideTouch(submenu.popupWindow, -20);
        assertFalse(submenu.popupWindow.isShowing());
        assertFalse(bar.window.isShowing());

        bar = menuBar();
        // An outside touch on the bar alone closes it and leaves it inactive.
        outsideTouch(bar.window, -20);
        assertFalse(bar.window.isShowing());
        assertFalse(bar.isActive());
    }
}
