/*
 * Places the handle at the middle of the selection rectangle's left edge. Moving it changes only
 * the range's left column; the top, bottom, right and sheet stay the same.
 */
package unnamed;

import android.graphics.Rect;

import com.qo.android.quicksheet.QSCellGridControl;

/** The handle on the selection's left edge: it moves the left column. */
public class LeftHandle extends SelectionHandle {

    public LeftHandle(QSCellGridControl grid, int size) {
        super(grid, size);
    }

    @Override
    void place(Rect rect) {
        centerX = rect.left;
        centerY = rect.centerY();
    }

    @Override
    public CellRange extendRange(CellRange r) {
        // This adds one column on the left, but never goes below column 0. For example, left 3
        // becomes 2, and left 0 stays 0.
        return new CellRange(r.top, Math.max(r.left - 1, 0), r.bottom, r.right, r.sheetIndex);
    }

    @Override
    public CellRange contractRange(CellRange r) {
        // This drops the left column, but never goes past the right one. For example, left 3 with
        // right 5 becomes 4, and left 5 with right 5 stays 5.
        return new CellRange(r.top, Math.min(r.left + 1, r.right), r.bottom, r.right, r.sheetIndex);
    }

    @Override
    public boolean isExpanding(float x, float y) {
        // The range grows only if a column lies to its left and the finger has passed the middle
        // of that column.
        return range != null && range.left > 0 && x < columnMiddle(range.left - 1);
    }

    @Override
    public boolean isContracting(float x, float y, Rect selection, Rect clip) {
        // The range shrinks only if it spans more than one column, the finger is past the middle
        // of the current left column, and the finger is still left of the clip's right edge.
        return range != null && range.left < range.right && x > columnMiddle(range.left) && x < clip.right;
    }
}
