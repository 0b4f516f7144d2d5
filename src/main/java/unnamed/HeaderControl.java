/*
 * Serves one header, rows or columns as the constructor flag chooses, reading sizes, offsets,
 * scroll and selection from the sheet control's current document on each call. Touches keep state
 * across a gesture: ACTION_DOWN records the index under the finger and, near a border, the index
 * to resize with its starting size; ACTION_UP then resizes through an action from ActionsFactory
 * or selects the whole row or column; ACTION_CANCEL drops the state. Moves do nothing, so a size
 * changes only when the finger lifts.
 */
package unnamed;

import android.view.MotionEvent;

import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.actions.ActionsFactory;

/**
 * A row or column header: its geometry in the sheet view, what its view draws (labels, the
 * selected rows or columns), and its touches: a tap selects whole rows or columns, a drag on a
 * border resizes.
 */
public abstract class HeaderControl {

    /** The indexes a header shows. */
    public static class Range {
        public int lastIndex;

        /** Frozen panes are not shown, so no index is a separator. */
        public boolean isSeparator(int index) {
            return false;
        }
    }

    /** A filter on the header's indexes; the sheet shows no filters. */
    public static class Filter {
        public boolean isFilteredIndex(int index) {
            return false;
        }
    }

    /**
     * How far from a border, in the units of the document's offsets, a down may land and still
     * start a resize instead of a select.
     */
    private static final int BORDER_SLOP = 8;
    protected final Quicksheet quicksheet;
    protected final QSSheetGridControl sheet;
    private final boolean rows;
    /**
     * Index of the row or column being resized, or -1; resizeStart is its size at the down,
     * touchStart the raw down position, downIndex the index under the down or -1.
     */
    private int resizing = -1;
    private int resizeStart;
    private int touchStart;
    private int downIndex = -1;

    protected HeaderControl(Quicksheet quicksheet, QSSheetGridControl sheet, boolean rows) {
        this.quicksheet = quicksheet;
        this.sheet = sheet;
        this.rows = rows;
    }

    protected SheetDocument document() {
        return sheet.getDocument();
    }

    /** The row header's width: room for the widest row number. */
    public int getThickness() {
        // Worked example: 1000 rows give 4 digits, so 4 × 8 + 12 = 44 dp, which is 88 px at
        // density 2.
        float density = quicksheet.getResources().getDisplayMetrics().density;
        int digits = String.valueOf(document().getRowCount()).length();
        return (int) ((digits * 8 + 12) * density);
    }

    /** The column header's height. */
    public int getDepth() {
        return (int) (20 * quicksheet.getResources().getDisplayMetrics().density);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public int getHeaderWidth() {
        return getWidth();
    }

    public int getHeaderHeight() {
        return getHeight();
    }

    public int getContentWidth() {
        return getWidth();
    }

    public int getContentHeight() {
        return getHeight();
    }

    public int getRowHeaderWidth() {
        return getThickness();
    }

    public void reset() {
        resizing = -1;
    }

    public boolean isResizing() {
        return resizing >= 0;
    }

    public SheetDocument getSheet() {
        return document();
    }

    public CellRange getSelection() {
        return document().selection;
    }

    // ---- geometry of the header's own axis

    public int getScroll() {
        return sheet.cellGrid.getScrollX();
    }

    public int getScrollY() {
        return sheet.cellGrid.getScrollY();
    }

    /**
     * These two map along columns whatever the flag; the two after them map along rows.
     */
    public int getIndexAt(int px) {
        return document().getColumnAt(px);
    }

    public int getPosition(int column) {
        return document().getColumnOffset(column);
    }

    public int getFirstVisibleRow(int scrollY) {
        return document().getRowAt(scrollY);
    }

    public int getRowTop(int row) {
        return document().getRowOffset(row);
    }

    public Range getRange() {
        Range range = new Range();
        // lastIndex holds the count itself, not the count minus one.
        range.lastIndex = rows ? document().getRowCount() : document().getColumnCount();
        return range;
    }

    /**
     * Frozen panes, split and filters get fixed answers: none, with -1 or 0 for the related
     * indexes and sizes.
     */
    public boolean hasFrozen() {
        return false;
    }

    public int getFrozenIndex() {
        return -1;
    }

    public int getFrozenSize() {
        return 0;
    }

    public boolean isSplit() {
        return false;
    }

    public int getSplitRow() {
        return -1;
    }

    public int getSplitGap() {
        return 0;
    }

    public boolean hasFilter() {
        return false;
    }

    public Filter getFilter() {
        return new Filter();
    }

    public boolean hasRangeSelection() {
        return !document().selection.isSingleCell();
    }

    public boolean isRowSelected(int row) {
        return document().selection.containsRow(row);
    }

    public boolean isHighlighted(int column) {
        CellRange s = document().selection;
        return column >= s.left && column <= s.right;
    }

    public String getColumnTitle(int column) {
        return CellReferenceParser.columnName(column);
    }

    public String getRowLabel(int row) {
        // Rows are 0-based inside and 1-based on screen: row 0 shows "1".
        return String.valueOf(row + 1);
    }

    public int getLabelHeight() {
        return (int) (document().getDefaultRowHeight() * sheet.cellGrid.getZoomScale());
    }

    // ---- touches

    public void handleTouch(MotionEvent event) {
        handleTouch(event, false);
    }

    /**
     * A drag from a border resizes the row or column before it; a tap selects the whole row or
     * column (not while a cell is being edited).
     */
    public void handleTouch(MotionEvent event, boolean editing) {
        int pos = (int) (rows ? event.getY() : event.getX());
        // The view-relative position plus the axis's scroll gives a position in sheet offsets,
        // which the document's lookups expect.
        int sheetPos = pos + (rows ? getScrollY() : getScroll());
        SheetDocument doc = document();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int index = rows ? doc.getRowAt(sheetPos) : doc.getColumnAt(sheetPos);
                int start = rows ? doc.getRowOffset(index) : doc.getColumnOffset(index);
                int end = rows ? doc.getRowOffset(index + 1) : doc.getColumnOffset(index + 1);
                // The end border is tested first, so it wins when both are in reach. Example: a
                // column spanning offsets 100 to 180 resizes itself for a touch at 175 and the one
                // before it for a touch at 104; index 0 has no earlier one, so its start border
                // does not resize.
                if (end - sheetPos <= BORDER_SLOP) {
                    resizing = index;
                } else if (sheetPos - start <= BORDER_SLOP && index > 0) {
                    resizing = index - 1;
                }
                resizeStart = resizing >= 0 ? (rows ? doc.getRowHeight(resizing) : doc.getColumnWidth(resizing)) : 0;
                touchStart = pos;
                downIndex = index;
                break;
            case MotionEvent.ACTION_UP:
                if (resizing >= 0) {
                    // The drag distance is measured in view pixels, without the scroll.
                    resize(resizing, pos - touchStart);
                } else if (!editing && downIndex >= 0) {
                    select(downIndex);
                }
                resizing = -1;
                downIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                resizing = -1;
                downIndex = -1;
                break;
            default:
                break;
        }
    }

    private void resize(int index, int deltaPixels) {
        float scale = sheet.cellGrid.getZoomScale();
        SheetEditAction action;
        if (rows) {
            // Pixels are unzoomed and turned to points by the factor 0.75: a 40 px drag at zoom 2
            // is 20 px, hence 15 points; columns skip the 0.75 factor.
            int deltaPoints = Math.round(deltaPixels / scale * 0.75f);
            // The clamp keeps the size from going below zero: with a start of 15 and a delta of
            // -30 the action gets -15.
            action = ActionsFactory.getInstance().createResizeRowAction(document().getActiveSheet(), index, resizeStart,
                    Math.max(deltaPoints, -resizeStart), false);
        } else {
            int delta = Math.round(deltaPixels / scale);
            action = ActionsFactory.getInstance().createResizeColumnAction(document().getActiveSheet(), index,
                    resizeStart, Math.max(delta, -resizeStart), false);
        }
        // The action is built in every case but performed only for a nonzero drag, even one that
        // rounds to a zero delta.
        if (deltaPixels != 0) {
            ActionsFactory.getInstance().performAction(action);
        }
    }

    private void select(int index) {
        SheetDocument doc = document();
        if (rows) {
            // The selection spans the full width or height of the sheet, up to the maximum column
            // or row index, then the grid is redrawn.
            doc.setSelectionMode(3);
            doc.setSelection(new CellRange(index, 0, index, CellRange.MAX_COLUMN_INDEX, doc.getSheetId()));
        } else {
            doc.setSelectionMode(4);
            doc.setSelection(new CellRange(0, index, CellRange.MAX_ROW_INDEX, index, doc.getSheetId()));
        }
        sheet.redraw();
    }
}
