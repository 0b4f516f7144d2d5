/*
 * Tests the drag toolbox at the bottom of the presentation editor: it finds the toolbox by id,
 * records every open, close, move and tab-change callback in one list, and drives the handle with
 * raw touch events. The listeners are added before any touch so the list holds the full order of
 * callbacks from the first drag on.
 */
package com.qo.android.quickcommon.dragtoolbox.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.Editors;
import com.qo.android.quickpoint.Quickpoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drag toolbox at the bottom of the presentation editor on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDragToolboxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only y varies; x is fixed at 5 and the down and event times are the same, then the editor is
     * idled so the toolbox has settled.
     */
    static void touch(View view, int action, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        Editors.idle();
    }

    /**
     * Down, move and up at two heights; passing the same height twice gives a tap with no travel.
     */
    static void drag(View handle, float fromY, float toY) {
        touch(handle, MotionEvent.ACTION_DOWN, fromY);
        touch(handle, MotionEvent.ACTION_MOVE, toY);
        touch(handle, MotionEvent.ACTION_UP, toY);
    }

    @Test
    public void dragOpensAndClosesTabsSwitchShowHideAutoClose() throws Exception {
        Quickpoint quickpoint = Editors.presentation(folder.getRoot()).get();
        BaseDragToolbox toolbox = (BaseDragToolbox) quickpoint.findViewById(ResourceHelper.getViewId("drag_toolbox_layout_id"));
        List<String> events = new ArrayList<>();
        toolbox.addOnDragToolboxOpenListener(() -> events.add("open"));
        toolbox.addOnDragToolboxCloseListener(() -> events.add("close"));
        toolbox.addOnDragToolboxMoveListener(() -> events.add("move"));
        toolbox.addOnSelectedTabChangeListener(() -> events.add("tab " + toolbox.getActiveTabIndex()));
        assertFalse(toolbox.isShown());

        toolbox.show();
        View handle = toolbox.getChildAt(0);
        // Dragging the handle up 200 pixels opens the toolbox; dragging it down again closes it.
        drag(handle, 500, 300);
        assertTrue(toolbox.isOpened());
        ViewGroup tabs = (ViewGroup) toolbox.getChildAt(1);
        assertEquals(3, tabs.getChildCount());
        // The toolbox has three tabs; choosing the second makes the paragraph view visible and
        // sets the active index to 1.
        tabs.getChildAt(1).performClick();
        View paragraph = quickpoint.findViewById(ResourceHelper.getViewId("align_tab_view"));
        assertTrue(paragraph.isShown());
        assertEquals(1, toolbox.getActiveTabIndex());
        drag(handle, 300, 500);
        assertFalse(toolbox.isOpened());
        assertFalse(paragraph.isShown());
        // Each drag reports moves before its open or close callback, and the tab change fires
        // between them.
        assertEquals(List.of("move", "move", "open", "tab 1", "move", "close"), events);

        // a tap on the handle toggles
        drag(handle, 400, 400);
        assertTrue(toolbox.isOpened());
        // the phone's format toolbox stays open while it is used; with auto close a tap in it closes it
        touch(toolbox, MotionEvent.ACTION_DOWN, toolbox.getChildAt(2).getTop() + 5);
        touch(toolbox, MotionEvent.ACTION_UP, toolbox.getChildAt(2).getTop() + 5);
        assertTrue(toolbox.isOpened());
        toolbox.setAutoClose(true);
        touch(toolbox, MotionEvent.ACTION_DOWN, toolbox.getChildAt(2).getTop() + 5);
        touch(toolbox, MotionEvent.ACTION_UP, toolbox.getChildAt(2).getTop() + 5);
        assertFalse(toolbox.isOpened());

        drag(handle, 400, 400);
        // Back closes and hides the toolbox and is consumed, so the editor does not finish.
        quickpoint.onBackPressed();
        assertFalse(toolbox.isShown());
        assertFalse(toolbox.isOpened());
        assertFalse(quickpoint.isFinishing());
    }
}
