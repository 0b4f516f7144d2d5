package com.qo.android.quicksheet;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.CellRange;
import unnamed.SelectionHandle;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetHandlesTest {

    /** Drags a handle to the middle of a row (vertical handles) from its place. */
    private static void dragToRow(Quicksheet qs, SelectionHandle handle, int... rows) {
        QSSheetGridControl s = qs.getSheetController();
        Rect b = handle.getBounds();
        float x = b.centerX() - s.cellGrid.getScrollX() + s.rowHeader.getWidth();
        float y = b.centerY() - s.cellGrid.getScrollY() + s.columnHeader.getHeight();
        long t = SystemClock.uptimeMillis();
        SheetFiles.touch(qs, MotionEvent.ACTION_DOWN, x, y, t);
        for (int row : rows) {
            float rowMiddle = (s.cellGrid.getRowEdge(row) + s.cellGrid.getRowEdge(row + 1)) / 2f + 2;
            y = rowMiddle - s.cellGrid.getScrollY() + s.columnHeader.getHeight();
            t += 20;
            SheetFiles.touch(qs, MotionEvent.ACTION_MOVE, x, y, t);
        }
        SheetFiles.touch(qs, MotionEvent.ACTION_UP, x, y, t + 20);
    }

    @Test
    public void draggingTheBottomHandleGrowsAndShrinksTheRangeAroundMergedCells() throws Exception {
        File file = SheetFiles.xlsx("handles.xlsx", "<row r=\"1\"><c r=\"A1\"><v>1</v></c></row>",
                "<mergeCells count=\"1\"><mergeCell ref=\"C5:D5\"/></mergeCells>");
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        QSSheetGridControl sheet = qs.getSheetController();
        float[] b2 = SheetFiles.cellCenter(qs, 1, 1);
        SheetFiles.tap(qs, b2[0], b2[1]);
        dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 2, 3);
        assertEquals(new CellRange(1, 1, 3, 1, 0), qs.getDocument().selection);
        assertEquals(2, qs.getDocument().selectionMode);
        dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 2);
        assertEquals(new CellRange(1, 1, 2, 1, 0), qs.getDocument().selection);

        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        Thread.sleep(10);
        SheetFiles.tap(qs, c3[0], c3[1]);
        dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 3, 4);
        assertEquals("the merged C5:D5 is taken whole", new CellRange(2, 2, 4, 3, 0), qs.getDocument().selection);
    }
}
