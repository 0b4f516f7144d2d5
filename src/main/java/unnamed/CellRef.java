package unnamed;

import android.graphics.Bitmap;

/**
 * A drawing anchored on a sheet: the cells from its top-left to its bottom-right corner, and the
 * offsets (pixels at 100 %) within those corner cells.
 */
public class CellRef {

    public int startRow, startColumn, endRow, endColumn;
    public int startOffsetX, startOffsetY, endOffsetX, endOffsetY;
    public boolean hidden;
    public boolean readOnly;
    /** A picture's image, null for other drawings. */
    public Bitmap image;
    /** The drawing's own markup as read, written back on save. */
    public Object source;

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public CellRef copy() {
        CellRef c = this instanceof ImageChartItem ? new ImageChartItem() : new CellRef();
        c.set(this);
        return c;
    }

    void set(CellRef o) {
        startRow = o.startRow;
        startColumn = o.startColumn;
        endRow = o.endRow;
        endColumn = o.endColumn;
        startOffsetX = o.startOffsetX;
        startOffsetY = o.startOffsetY;
        endOffsetX = o.endOffsetX;
        endOffsetY = o.endOffsetY;
        hidden = o.hidden;
        readOnly = o.readOnly;
        image = o.image;
        source = o.source;
        if (this instanceof ImageChartItem && o instanceof ImageChartItem) {
            ((ImageChartItem) this).chartType = ((ImageChartItem) o).chartType;
            ((ImageChartItem) this).dataRange = ((ImageChartItem) o).dataRange;
            ((ImageChartItem) this).title = ((ImageChartItem) o).title;
            ((ImageChartItem) this).font = ((ImageChartItem) o).font;
        }
    }
}
