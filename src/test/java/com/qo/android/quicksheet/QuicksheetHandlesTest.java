/*
 * A Robolectric test of the selection's bottom handle. Dragging it from a tapped cell grows the
 * range down, dragging it back shrinks it, and a range that reaches a merged cell widens to take
 * the merge whole.
 */
package com.qo.android.quicksheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.CellRange;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuicksheetHandlesTest {

    @Test
    public void draggingTheBottomHandleGrowsAndShrinksTheRangeAroundMergedCells() throws Exception {
        File file = SheetFiles.xlsx("handles.xlsx", "<row r=\"1\"><c r=\"A1\"><v>1</v></c></row>",
                "<mergeCells count=\"1\"><mergeCell ref=\"C5:D5\"/></mergeCells>");
        Quicksheet qs = SheetFiles.openLaidOut(file, SheetFiles.XLSX);
        QSSheetGridControl sheet = qs.getSheetController();
        float[] b2 = SheetFiles.cellCenter(qs, 1, 1);
        SheetFiles.tap(qs, b2[0], b2[1]);
        // From B2 the drag ends at row index 3, giving B2:B4 as a range selection.
        SheetFiles.dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 2, 3);
        assertEquals(new CellRange(1, 1, 3, 1, 0), qs.getDocument().selection);
        assertEquals(2, qs.getDocument().selectionMode);
        SheetFiles.dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 2);
        assertEquals(new CellRange(1, 1, 2, 1, 0), qs.getDocument().selection);

        float[] c3 = SheetFiles.cellCenter(qs, 2, 2);
        Thread.sleep(10);
        SheetFiles.tap(qs, c3[0], c3[1]);
        // Extending C3 down to row index 4 meets the merged C5:D5, so the right edge moves from
        // column C to column D.
        SheetFiles.dragToRow(qs, sheet.activeSelection.getSelectionHandles().bottomHandle, 3, 4);
        assertEquals("the merged C5:D5 is taken whole", new CellRange(2, 2, 4, 3, 0), qs.getDocument().selection);
    }
}
