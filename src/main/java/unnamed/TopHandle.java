/*
 * Moves the selection's top row one row at a time. place centres the handle on the rect's top
 * edge. The two range methods step the top row up or down. The two tests compare a touch's y with
 * the middle of the row next to the top edge.
 */
package unnamed;

import android.graphics.Rect;

import com.qo.android.quicksheet.QSCellGridControl;

/** The handle on the selection's top edge: it moves the top row. */
public class TopHandle extends SelectionHandle {

    public TopHandle(QSCellGridControl grid, int size) {
        super(grid, size);
    }

    @Override
    void place(Rect rect) {
        centerX = rect.centerX();
        centerY = rect.top;
    }

    @Override
    public CellRange extendRange(CellRange r) {
        // Clamped at row 0: with top 3 the new top is 2, and with top 0 it stays 0.
        return new CellRange(Math.max(r.top - 1, 0), r.left, r.bottom, r.right, r.sheetIndex);
    }

    @Override
    public CellRange contractRange(CellRange r) {
        // Clamped at bottom so at least one row stays selected: top 4, bottom 6 gives top 5, while
        // top 6, bottom 6 stays at 6.
        return new CellRange(Math.min(r.top + 1, r.bottom), r.left, r.bottom, r.right, r.sheetIndex);
    }

    @Override
    public boolean isExpanding(float x, float y) {
        return range != null && range.top > 0 && y < rowMiddle(range.top - 1);
    }

    @Override
    public boolean isContracting(float x, float y, Rect selection, Rect clip) {
        return range != null && range.top < range.bottom && y > rowMiddle(range.top) && y < clip.bottom;
    }
}
