/*
 * Selection handle on the bottom edge of the selection. place centres it on the rectangle's bottom
 * edge, and extendRange and contractRange move the bottom row by one, staying at or below the top
 * row and no lower than lastRow(). isExpanding and isContracting decide from the touch point when
 * a drag should grow or shrink the range.
 */
package unnamed;

import android.graphics.Rect;

import com.qo.android.quicksheet.QSCellGridControl;

/** The handle on the selection's bottom edge: it moves the bottom row. */
public class BottomHandle extends SelectionHandle {

    public BottomHandle(QSCellGridControl grid, int size) {
        super(grid, size);
    }

    @Override
    void place(Rect rect) {
        centerX = rect.centerX();
        centerY = rect.bottom;
    }

    @Override
    public CellRange extendRange(CellRange r) {
        return new CellRange(r.top, r.left, Math.min(r.bottom + 1, lastRow()), r.right, r.sheetIndex);
    }

    @Override
    public CellRange contractRange(CellRange r) {
        return new CellRange(r.top, r.left, Math.max(r.bottom - 1, r.top), r.right, r.sheetIndex);
    }

    @Override
    public boolean isExpanding(float x, float y) {
        // Grows only when the finger passes the middle of the next row down; e.g. with bottom row
        // 4, y must be below rowMiddle(5).
        return range != null && range.bottom < lastRow() && y > rowMiddle(range.bottom + 1);
    }

    @Override
    public boolean isContracting(float x, float y, Rect selection, Rect clip) {
        // Shrinks only when more than one row is selected, the finger is above the middle of the
        // bottom row and it is still below the clip's top edge.
        return range != null && range.bottom > range.top && y < rowMiddle(range.bottom) && y > clip.top;
    }
}
