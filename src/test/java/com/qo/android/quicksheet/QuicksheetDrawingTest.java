/*
 * Checks picture handling on the sheet. A tap on a picture selects it and shows the drawing editor
 * layer over the grid. Drags on that layer move the picture, resize it from its corner and scroll
 * the grid near the edge. Delete removes the picture, Ctrl+Z restores it, and a native-graphics
 * draw paints its real colour. Layer touch points are built by adding the row header width and
 * column header height to document bounds and subtracting the grid's scroll.
 */
package com.qo.android.quicksheet;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.quicksheet.drawing.ui.QSDrawingEditorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.CellRef;
import unnamed.SheetDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetDrawingTest {

    /**
     * Sends one gesture: a down at (x, y), a move halfway, a move to the end and an up there. The
     * events are 20 ms apart and share the down time, so they form a single stream; idling then
     * runs the work they posted.
     */
    private static void drag(QSDrawingEditorLayout layout, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        SheetFiles.idle();
    }

    @Test
    public void aPictureIsSelectedMovedResizedAndDeleted() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsxWithPicture("pic.xlsx", 1, 1, 3, 5), SheetFiles.XLSX);
        QSSheetGridControl sheet = qs.getSheetController();
        SheetDocument doc = qs.getDocument();
        // The tap at C3's centre below lands inside this picture's anchor.
        CellRef picture = doc.getActiveSheet().drawings.get(0);
        assertTrue(picture.image != null);
        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        SheetFiles.tap(qs, c3[0], c3[1]);
        QSDrawingEditorLayout layout = (QSDrawingEditorLayout) qs.findViewById(
                com.qo.android.base.ResourceHelper.getViewId("drawingEditor"));
        assertEquals(View.VISIBLE, layout.getVisibility());

        int left = sheet.rowHeader.getWidth();
        int top = sheet.columnHeader.getHeight();
        Rect before = doc.getDrawingBounds(picture);
        int column = doc.getColumnOffset(1);
        // Grabbing 10 pixels inside the top-left corner and dragging by column 1's width moves the
        // picture from column 1 to 2 and keeps its width.
        drag(layout, left + before.left - sheet.cellGrid.getScrollX() + 10, top + before.top + 10, doc.getColumnOffset(2) - column, 0);
        picture = doc.getActiveSheet().drawings.get(0);
        assertEquals(2, picture.startColumn);
        assertEquals(1, picture.startRow);
        assertEquals(before.width(), doc.getDrawingBounds(picture).width());

        Rect bounds = layout.getDrawingBounds();
        // The layer's own bounds need only the header offsets. Dragging the bottom-right corner
        // down by the height of rows 5 and 6 resizes the picture: endRow becomes 7 and startRow
        // stays 1.
        drag(layout, left + bounds.right, top + bounds.bottom, 0, doc.getRowOffset(7) - doc.getRowOffset(5));
        picture = doc.getActiveSheet().drawings.get(0);
        assertEquals(7, picture.endRow);
        assertEquals(1, picture.startRow);

        bounds = layout.getDrawingBounds();
        int scrolled = sheet.cellGrid.getScrollY();
        // Dragging the picture to 20 pixels above the visible bottom must scroll the grid down.
        drag(layout, left + bounds.left + 5, top + bounds.top + 5, 0, sheet.cellGrid.getVisibleHeight() - 20 - bounds.top);
        assertTrue("dragging to the edge scrolls the sheet", sheet.cellGrid.getScrollY() > scrolled);

        // after the drags a tap elsewhere lets the picture go and a tap on it takes it again
        bounds = doc.getDrawingBounds(doc.getActiveSheet().drawings.get(0));
        // Bounds are reread after that scroll and shifted by the current scroll. A tap 5 pixels
        // right of the row header is outside the picture and releases it.
        float y = top + bounds.centerY() - sheet.cellGrid.getScrollY();
        SheetFiles.tap(qs, left + 5, y);
        assertEquals(View.GONE, layout.getVisibility());
        SheetFiles.tap(qs, left + bounds.centerX() - sheet.cellGrid.getScrollX(), y);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // With the picture selected, Delete removes the drawing rather than cell text and hides
        // the layer; Ctrl+Z brings it back.
        SheetFiles.key(qs, KeyEvent.KEYCODE_DEL, 0);
        assertEquals(0, doc.getActiveSheet().drawings.size());
        assertEquals(View.GONE, layout.getVisibility());
        SheetFiles.key(qs, KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        assertEquals(1, doc.getActiveSheet().drawings.size());
    }

    @Test
    public void aTapOnAPictureSelectsItAloneAndDeleteRemovesIt() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsxWithPicture("tap.xlsx", 1, 1, 3, 5), SheetFiles.XLSX);
        SheetDocument doc = qs.getDocument();
        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        // tapInWindow sends the tap through the window. The real 700 ms sleep and the idle give
        // any delayed tap action time to run, and the inline editor must stay closed.
        SheetFiles.tapInWindow(qs, c3[0], c3[1]);
        Thread.sleep(700);
        SheetFiles.idle();
        assertFalse(qs.getSheetController().getInlineControl().inlineEditor.isShown());
        SheetFiles.key(qs, KeyEvent.KEYCODE_DEL, 0);
        assertEquals(0, doc.getActiveSheet().drawings.size());
        // Delete took only the picture; A1's text stays.
        assertEquals("1", doc.getCellText(0, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreDrawnInTheirOwnColours() throws Exception {
        Quicksheet qs = SheetFiles.openLaidOut(SheetFiles.xlsxWithPicture("red.xlsx", 1, 1, 3, 5), SheetFiles.XLSX);
        View view = qs.getSheetController().sheetView;
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        assertEquals(0xFFE02020, shot.getPixel((int) c3[0], (int) c3[1]));
    }
}
