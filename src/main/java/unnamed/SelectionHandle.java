package unnamed;

import android.graphics.Rect;

import com.qo.android.quicksheet.QSCellGridControl;

/**
 * One of the four drag handles on the selection's edges. It knows where it is (in sheet pixels),
 * how it grows or shrinks a range by one row or column, and when a drag has gone far enough to do
 * that.
 */
public abstract class SelectionHandle {

    public int width;
    public int height;
    protected final QSCellGridControl grid;
    /**
     * The handle's centre in sheet pixels; for whole-column selections its y, for whole-row
     * selections its x, is in view pixels (those selections span the view).
     */
    protected int centerX;
    protected int centerY;
    protected CellRange range;

    protected SelectionHandle(QSCellGridControl grid, int size) {
        this.grid = grid;
        this.width = size;
        this.height = size;
    }

    /** Places the handle on its edge of the range's rectangle (sheet pixels). */
    abstract void place(Rect rect);

    /** The range grown by one row or column in the handle's direction. */
    public abstract CellRange extendRange(CellRange range);

    /** The range shrunk by one row or column from the handle's side (never below one cell). */
    public abstract CellRange contractRange(CellRange range);

    /** Whether a drag point (sheet pixels) is past the middle of the next row or column outward. */
    public abstract boolean isExpanding(float x, float y);

    /** Whether a drag point is inside the clip rectangle's inner part, past the last row or column's middle. */
    public abstract boolean isContracting(float x, float y, Rect selection, Rect clip);

    /** The part of the selection the handle may pull its edge back to. */
    public Rect clipRect(int left, int top, int right, int bottom, Rect selection) {
        return new Rect(left, top, right, bottom);
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    void setRange(CellRange range, Rect rect) {
        this.range = range;
        place(rect);
    }

    public Rect getBounds() {
        return new Rect(centerX - width, centerY - height, centerX + width, centerY + height);
    }

    /** Where the handle shows on the cell area, given the scroll. */
    Rect getViewBounds(int scrollX, int scrollY) {
        int mode = grid.getSheetModel().selectionMode;
        int x = centerX - (mode == 3 ? 0 : scrollX);
        int y = centerY - (mode == 4 ? 0 : scrollY);
        return new Rect(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
    }

    protected int rowMiddle(int row) {
        return (grid.getRowEdge(row) + grid.getRowEdge(row + 1)) / 2;
    }

    protected int columnMiddle(int column) {
        return (grid.getColumnEdge(column) + grid.getColumnEdge(column + 1)) / 2;
    }

    protected int lastRow() {
        return grid.getSheetModel().getRowCount() - 1;
    }

    protected int lastColumn() {
        return grid.getSheetModel().getColumnCount() - 1;
    }
}
