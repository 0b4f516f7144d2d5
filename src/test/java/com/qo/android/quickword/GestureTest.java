/*
 * Checks how touches on the page view become cursor moves, selections, opened links, zoom,
 * scrolling and the magnifier. Touches are built as MotionEvents in page coordinates and shifted
 * by the page view's place in the window. They are then dispatched to the window's decor view, so
 * they take the same path as real touches. Time moves only when the main looper is idled. The gaps
 * each helper leaves between events are what separate taps, double taps, long presses, drags and
 * flings.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.DocumentLayout;
import unnamed.ElementPath;

/**
 * Touches sent through the window to the page view, through its gesture detector into TapHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    /**
     * Block 0 is plain text and block 1 a table with two wide columns. Block 2 is a hyperlink
     * followed by text holding a web address, and block 3 is a picture between two runs.
     */
    private static final String WIDE = "<w:p><w:r><w:t>Hello world</w:t></w:r></w:p>"
            + "<w:tbl><w:tblGrid><w:gridCol w:w=\"9000\"/><w:gridCol w:w=\"9000\"/></w:tblGrid>"
            + "<w:tr><w:tc><w:p><w:r><w:t>wide</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>table</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
            + "<w:p><w:hyperlink r:id=\"rId9\"><w:r><w:t>a link</w:t></w:r></w:hyperlink><w:r><w:t> or www.example.com</w:t></w:r></w:p>"
            + "<w:p><w:r><w:t>see </w:t></w:r>" + Docs.PICTURE + "<w:r><w:t> here</w:t></w:r></w:p>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Quickword q;
    private PageControl page;

    @Before
    public void open() throws Exception {
        StringBuilder body = new StringBuilder(WIDE);
        // Sixty more paragraphs make the document taller than the view, which the scroll and fling
        // tests need.
        for (int i = 0; i < 60; i++) {
            body.append("<w:p><w:r><w:t>Line ").append(i).append("</w:t></w:r></w:p>");
        }
        q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "g.docx", body.toString()), QuickwordOpenTest.DOCX);
        page = q.getPageControl();
    }

    private float[] at(int block, int offset) {
        return at(page, block, offset);
    }

    /**
     * Takes the first laid-out line whose path has depth 1 and starts with block. It returns the x
     * of the offset and the line's vertical middle minus the page's scroll, in view coordinates.
     * Lines with deeper paths are skipped, and a block with no such line fails the test.
     */
    static float[] at(PageControl page, int block, int offset) {
        for (DocumentLayout.Line l : page.getLayout().lines) {
            if (l.path != null && l.path.getDepth() == 1 && l.path.getIndex(0) == block) {
                return new float[] {l.xOf(offset), l.y + l.height / 2 - page.getScrollY()};
            }
        }
        throw new AssertionError("no line");
    }

    private void send(long down, int action, float x, float y) {
        send(q, down, action, x, y);
    }

    /** A touch at a point of the page, sent through the window. */
    static void send(Quickword q, long down, int action, float x, float y) {
        int[] window = new int[2];
        q.getPageControl().getLocationInWindow(window);
        // Adds the view's window location to turn page coordinates into window coordinates. Every
        // event of one gesture carries the same down time passed in.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + window[0], y + window[1], 0);
        q.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    /**
     * Advances the main looper's clock by ms and runs tasks that fall due, such as the long-press
     * and double-tap timeouts.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The finger goes down at p and lifts after ms. */
    static void press(Quickword q, float[] p, long ms) {
        // How long the finger stays down picks the gesture: 20 ms in tap, and the long-press
        // timeout plus 100 ms for a long press.
        long down = SystemClock.uptimeMillis();
        send(q, down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(ms);
        send(q, down, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private void tap(float[] p) {
        press(q, p, 20);
        // Waiting past the double-tap timeout lets the tap be handled alone and keeps the next tap
        // from pairing with it.
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    private void doubleTap(float[] p) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(20);
        send(down, MotionEvent.ACTION_UP, p[0], p[1]);
        // The second touch comes 60 ms after the first lift, within the double-tap timeout, so the
        // two count as one double tap.
        idle(60);
        down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(20);
        send(down, MotionEvent.ACTION_UP, p[0], p[1]);
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    private void drag(float[] from, float dx, float dy, int steps, long stepMs) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int i = 1; i <= steps; i++) {
            idle(stepMs);
            send(down, MotionEvent.ACTION_MOVE, from[0] + dx * i / steps, from[1] + dy * i / steps);
        }
        idle(stepMs);
        // The lift lands one step past dx and dy. A shorter stepMs covers the same distance
        // faster, which the fling test uses so the motion goes on after the lift.
        send(down, MotionEvent.ACTION_UP, from[0] + dx * (steps + 1) / steps, from[1] + dy * (steps + 1) / steps);
    }

    /**
     * The next activity Quickword started has to be a VIEW intent for url.
     */
    private void assertOpened(String url) {
        Intent opened = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void aTapPlacesTheCursorAndStartsEditing() {
        // Offset 7 of "Hello world" is inside "world". The tap puts the cursor there, starts
        // editing and shows the keyboard.
        tap(at(0, 7));
        assertEquals(new ElementPath(0, 7), page.getSelectionController().getEnd());
        assertTrue(page.isEditing());
        assertTrue(page.getKeyboardController().isVisible());
    }

    @Test
    public void aTapOnALinkOpensIt() {
        // Offset 2 of block 2 is inside "a link". Outside editing, the tap opens its target and
        // does not start editing.
        tap(at(2, 2));
        assertOpened("http://localhost/");
        assertFalse(page.isEditing());
    }

    @Test
    public void aTapOnALinkNoAppOpensShowsItsTarget() {
        // With activity checking on, no installed activity resolves the VIEW intent, and the
        // link's target is shown as a toast instead.
        shadowOf(q.getApplication()).checkActivities(true);
        tap(at(2, 2));
        assertEquals("http://localhost/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnAWebAddressInTheTextOpensItAndBesideItPlacesTheCursor() {
        tap(at(2, 14));
        assertOpened("http://www.example.com");
        tap(at(2, 8));
        assertNull(shadowOf(q).getNextStartedActivity());
        assertEquals(new ElementPath(2, 8), page.getSelectionController().getEnd());
    }

    @Test
    public void aDoubleTapZoomsOutsideEditingAndSelectsAWordInIt() {
        // Outside editing each double tap raises the zoom, first to 1.5 and then to 2. Once a tap
        // starts editing, a double tap at offset 8 selects "world", offsets 6 to 11, and the zoom
        // stays at 2.
        doubleTap(at(0, 2));
        assertEquals(1.5f, page.getZoom(), 0.001f);
        doubleTap(at(0, 2));
        assertEquals(2f, page.getZoom(), 0.001f);
        tap(at(0, 2));
        doubleTap(at(0, 8));
        assertEquals(new ElementPath(0, 6), page.getSelectionController().getStart());
        assertEquals(new ElementPath(0, 11), page.getSelectionController().getEnd());
        assertEquals(2f, page.getZoom(), 0.001f);
    }

    @Test
    public void aDoubleTapSelectsAPictureWithSomethingSelectedAndAsAnObjectInEditing() {
        // "see " is 4 characters, so the picture sits at offset 4 and "here" starts at 6. With the
        // search result selected, a double tap on the picture selects it as the one-character text
        // range 4 to 5, shows a toast and does not zoom. In editing, the same double tap selects
        // it as an object.
        q.getSearchController().search("here");
        assertEquals(new ElementPath(3, 6), page.getSelectionController().getStart());
        doubleTap(at(3, 4));
        assertFalse(page.getSelectionController().isObject());
        assertEquals(new ElementPath(3, 4), page.getSelectionController().getStart());
        assertEquals(new ElementPath(3, 5), page.getSelectionController().getEnd());
        assertEquals("Image selected", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, page.getZoom(), 0.001f);
        tap(at(3, 1));
        doubleTap(at(3, 5));
        assertTrue(page.getSelectionController().isObject());
        assertEquals(new ElementPath(3, 4), page.getSelectionController().getStart());
        assertEquals(new ElementPath(3, 5), page.getSelectionController().getEnd());
    }

    @Test
    public void aLongPressShowsALinkAndInEditingSelectsAWordToDrag() {
        // Outside editing, a long press on a link only shows its target. In editing, a long press
        // at offset 1 starts dragging with the end at 5, the end of "Hello".
        press(q, at(2, 2), ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals("http://localhost/", ShadowToast.getTextOfLatestToast());
        tap(at(0, 1));
        float[] word = at(0, 1);
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, word[0], word[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(page.getSelectionController().isDragging());
        assertEquals(new ElementPath(0, 5), page.getSelectionController().getEnd());
        // A move of a couple of pixels leaves the end where it was. Reaching offset 8's point,
        // after passing 20 px above it, moves the end to 8.
        send(down, MotionEvent.ACTION_MOVE, word[0] + 2, word[1] + 1);
        assertEquals(new ElementPath(0, 5), page.getSelectionController().getEnd());
        float[] on = at(0, 8);
        send(down, MotionEvent.ACTION_MOVE, on[0], on[1] - 20);
        send(down, MotionEvent.ACTION_MOVE, on[0], on[1]);
        assertEquals(new ElementPath(0, 8), page.getSelectionController().getEnd());
        send(down, MotionEvent.ACTION_UP, on[0], on[1]);
        // A further drag of 60 px from there leaves the selection as the whole line, offsets 0 to
        // 11. A later tap ends dragging.
        drag(on, 60, 0, 5, 30);
        assertEquals(new ElementPath(0, 0), page.getSelectionController().getStart());
        assertEquals(new ElementPath(0, 11), page.getSelectionController().getEnd());
        tap(at(0, 1));
        assertFalse(page.getSelectionController().isDragging());
    }

    @Test
    public void aDragScrollsThePageOrTheTableUnderIt() {
        // Dragging up 150 px on text scrolls the page.
        drag(at(0, 1), 0, -150, 10, 30);
        assertTrue(page.getScrollY() > 0);
        page.scrollTo(0, 0);
        // The point 40 px below block 0's middle, at x 20, is on the table, as pointOnTable
        // confirms. A sideways drag there scrolls only the table's box and leaves the page's
        // horizontal scroll at 0.
        float[] table = {20, at(0, 0)[1] + 40};
        assertTrue(page.pointOnTable((int) table[1]));
        drag(table, -150, 0, 10, 30);
        DocumentLayout.TableBox box = page.getTable(0);
        assertTrue(box.scrollX > 0);
        assertEquals(0, page.getScrollX());
    }

    @Test
    public void aFlingOnATableScrollsItAloneAlongOneAxis() {
        float[] table = {200, at(0, 0)[1] + 40};
        // A fast swipe, mostly sideways with a small vertical part, keeps moving the table after
        // the lift once idle and computeScroll run. The page's vertical scroll stays put, so the
        // fling follows one axis. A fast upward swipe on text keeps scrolling the page instead.
        drag(table, -160, -4, 4, 10);
        int scrolled = page.getScrollY();
        float dragged = page.getTable(0).scrollX;
        idle(1000);
        page.computeScroll();
        assertTrue(page.getTable(0).scrollX > dragged);
        assertEquals(scrolled, page.getScrollY());
        drag(at(3, 1), 0, -200, 4, 10);
        idle(1000);
        page.computeScroll();
        assertTrue(page.getScrollY() > 0);
    }

    @Test
    public void aLongPressInTheFullPageViewShowsTheMagnifier() {
        // In the view changeView switches to, a long press shows the magnifier until the finger
        // lifts or the gesture is cancelled. Neither case starts an activity.
        page.changeView();
        float[] p = at(0, 3);
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(page.magnifier.isShown());
        send(down, MotionEvent.ACTION_UP, p[0], p[1]);
        assertFalse(page.magnifier.isShown());
        down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(page.magnifier.isShown());
        send(down, MotionEvent.ACTION_CANCEL, p[0], p[1]);
        assertFalse(page.magnifier.isShown());
        assertNull(shadowOf(q).getNextStartedActivity());
        assertNotNull(page.getLayout());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMagnifierShowsThePageUnderTheFinger() throws Exception {
        // Twelve plain lines come first, then block 12, ten highlighted spaces, so the pressed
        // spot draws one known colour. Native graphics mode gives real pixels to read back.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            body.append("<w:p><w:r><w:t>Line ").append(i).append("</w:t></w:r></w:p>");
        }
        body.append("<w:p><w:r><w:rPr><w:highlight w:val=\"yellow\"/></w:rPr><w:t xml:space=\"preserve\">          </w:t></w:r></w:p>");
        q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "m.docx", body.toString()), QuickwordOpenTest.DOCX);
        page = q.getPageControl();
        page.changeView();
        // Offset 5 is in the middle of the ten spaces.
        float[] p = at(12, 5);
        send(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(page.magnifier.isShown());
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        // the circle's centre, 1.5 radii above the finger, shows the highlighted spaces pressed
        assertEquals(0xFFFFFF00, shot.getPixel((int) p[0], (int) p[1] - 90));
    }
}
