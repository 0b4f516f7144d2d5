/*
 * Grows or shrinks the selection by one column whenever the finger crosses a column's middle, and
 * centres itself on the right edge of the selection rectangle.
 */
package unnamed;

import android.graphics.Rect;

import com.qo.android.quicksheet.QSCellGridControl;

/** The handle on the selection's right edge: it moves the right column. */
public class RightHandle extends SelectionHandle {

    public RightHandle(QSCellGridControl grid, int size) {
        super(grid, size);
    }

    @Override
    void place(Rect rect) {
        centerX = rect.right;
        centerY = rect.centerY();
    }

    @Override
    public CellRange extendRange(CellRange r) {
        // Example: columns 2 to 5 become 2 to 6, and at the last column the range stays as it is.
        return new CellRange(r.top, r.left, r.bottom, Math.min(r.right + 1, lastColumn()), r.sheetIndex);
    }

    @Override
    public CellRange contractRange(CellRange r) {
        // Never drops below one column: 2 to 2 stays 2 to 2.
        return new CellRange(r.top, r.left, r.bottom, Math.max(r.right - 1, r.left), r.sheetIndex);
    }

    @Override
    public boolean isExpanding(float x, float y) {
        return range != null && range.right < lastColumn() && x > columnMiddle(range.right + 1);
    }

    @Override
    public boolean isContracting(float x, float y, Rect selection, Rect clip) {
        // Contracts only while two or more columns are selected and the finger is right of the
        // clip's left edge.
        return range != null && range.right > range.left && x < columnMiddle(range.right) && x > clip.left;
    }
}
