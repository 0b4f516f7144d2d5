/*
 * Robolectric tests of moving around a numbers sheet. Touch drags and a fling scroll the grid, the
 * zoom buttons scale row offsets, and arrow, Tab, Enter and Ctrl+A keys move or grow the
 * selection. Touches go through SheetFiles with explicit event times, so the test sets the gesture
 * speed. Positions are read back from the grid's scroll offsets and from the document's selection.
 */
package com.qo.android.quicksheet;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;

import unnamed.CellRange;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetNavigationTest {

    @Test
    public void dragScrollsFlingAnimatesAndZoomButtonsZoom() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("scroll.xlsx", 300, 8), SheetFiles.XLSX);
        QSSheetGridControl sheet = qs.getSheetController();
        long t = SystemClock.uptimeMillis();
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, 200, 500, t);
        // Five moves of 60 px, 10 ms apart, drag the finger 300 px straight up. The grid must
        // scroll down by more than 100 px and not sideways.
        for (int i = 1; i <= 5; i++) {
            SheetFiles.touch(qs, MotionEvent.ACTION_MOVE, 200, 500 - i * 60, t + i * 10);
        }
        assertTrue(sheet.cellGrid.getScrollY() > 100);
        assertEquals(0, sheet.cellGrid.getScrollX());

        int before = sheet.cellGrid.getScrollY();
        t = SystemClock.uptimeMillis();
        // A 20 ms stroke, 200 px up and 100 px left, is released while still moving so that the
        // grid keeps going afterwards.
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, 300, 500, t);
        SheetFiles.touch(qs, MotionEvent.ACTION_MOVE, 250, 400, t + 10);
        SheetFiles.touch(qs, MotionEvent.ACTION_UP, 200, 300, t + 20);
        // The looper is advanced 400 ms, and then the loop also waits in real time, up to three
        // seconds, for the scroll to pass its value from before the stroke.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long end = System.currentTimeMillis() + 3000;
        while (sheet.cellGrid.getScrollY() <= before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("fling goes on after the release", sheet.cellGrid.getScrollY() > before);

        SheetDocument doc = qs.getDocument();
        // Row 2's offset before zooming is the base for the 1.25 scale check, with 2 px allowed
        // for rounding.
        int rowTwo = doc.getRowOffset(2);
        qs.findViewById(com.qo.android.base.ResourceHelper.getViewId("zoom_in")).performClick();
        SheetFiles.idle();
        assertEquals(125, doc.zoom.getZoom());
        assertEquals(Math.round(rowTwo * 1.25f), doc.getRowOffset(2), 2);
        // Each zoom step here is 25 points, so 125 goes to 100 and then to 75.
        qs.findViewById(com.qo.android.base.ResourceHelper.getViewId("zoom_out")).performClick();
        qs.findViewById(com.qo.android.base.ResourceHelper.getViewId("zoom_out")).performClick();
        SheetFiles.idle();
        assertEquals(75, doc.zoom.getZoom());
    }

    @Test
    public void aSlowDragScrollsTheGrid() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("slow.xlsx", 300, 8), SheetFiles.XLSX);
        long t = SystemClock.uptimeMillis();
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, 200, 500, t);
        // Thirty moves of only 3 px add up to 90 px, and more than 60 must reach the scroll, so
        // small steps are not lost.
        for (int i = 1; i <= 30; i++) {
            SheetFiles.touch(qs, MotionEvent.ACTION_MOVE, 200, 500 - i * 3, t + i * 10);
        }
        assertTrue(qs.getSheetController().cellGrid.getScrollY() > 60);
    }

    @Test
    public void tapSelectsAndKeysMoveOrExtendTheSelection() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.numbers("keys.xlsx", 20, 6), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        // C3 is row 2, column 2, and holds 302 on this sheet.
        SheetFiles.tap(qs, c3[0], c3[1]);
        assertEquals(new CellRange(2, 2, 2, 2, 0), doc.selection);
        assertEquals("302", qs.getFormulaBar().getText().toString());

        // Right and then Down move a single-cell selection from C3 to D4.
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_DOWN, 0);
        assertEquals(new CellRange(3, 3, 3, 3, 0), doc.selection);
        // With Shift, D4 stays the anchor and the range grows to D4:E5.
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_SHIFT_ON);
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON);
        assertEquals(new CellRange(3, 3, 4, 4, 0), doc.selection);
        assertEquals(2, doc.selectionMode);
        // An unshifted arrow collapses the range and moves from the anchor D4 up to D3.
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_UP, 0);
        assertEquals(new CellRange(2, 3, 2, 3, 0), doc.selection);
        // Tab moves right and Enter moves down, ending at E4. Left then lands on D4, whose 403
        // shows in the bar.
        SheetFiles.key(qs, KeyEvent.KEYCODE_TAB, 0);
        assertEquals(new CellRange(2, 4, 2, 4, 0), doc.selection);
        SheetFiles.key(qs, KeyEvent.KEYCODE_ENTER, 0);
        assertEquals(new CellRange(3, 4, 3, 4, 0), doc.selection);
        SheetFiles.key(qs, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        assertEquals("403", qs.getFormulaBar().getText().toString());

        // Ctrl+A spans every row and column of the sheet.
        SheetFiles.key(qs, KeyEvent.KEYCODE_A, KeyEvent.META_CTRL_ON);
        assertEquals(0, doc.selection.top);
        assertEquals(doc.getRowCount() - 1, doc.selection.bottom);
        assertEquals(doc.getColumnCount() - 1, doc.selection.right);
    }
}
