package unnamed;

import android.graphics.Rect;

import com.qo.android.quicksheet.QSCellGridControl;

/** The four drag handles of a selection, placed on the edges of its rectangle. */
public class SelectionHandles implements SelectionTracker {

    private static final int SIZE_DP = 12;
    public final TopHandle topHandle;
    public final BottomHandle bottomHandle;
    public final LeftHandle leftHandle;
    public final RightHandle rightHandle;
    private final QSCellGridControl grid;
    private final int size;
    private CellRange range;

    public SelectionHandles(QSCellGridControl grid) {
        this.grid = grid;
        size = grid.getActivity() != null
                ? (int) (SIZE_DP * grid.getActivity().getResources().getDisplayMetrics().density) : SIZE_DP;
        topHandle = new TopHandle(grid, size);
        bottomHandle = new BottomHandle(grid, size);
        leftHandle = new LeftHandle(grid, size);
        rightHandle = new RightHandle(grid, size);
    }

    /** Places the handles on a range's rectangle. */
    public void setRange(CellRange range) {
        this.range = range;
        if (range == null) {
            return;
        }
        Rect rect = grid.getCellRect(range.top, range.left, true);
        Rect end = grid.getCellRect(range.bottom, range.right, true);
        rect.union(end);
        rect.offset(grid.getScrollX(), grid.getScrollY());
        int mode = grid.getSheetModel().selectionMode;
        if (mode == 4) {
            rect.top = 0;
            rect.bottom = grid.getVisibleHeight();
        } else if (mode == 3) {
            rect.left = 0;
            rect.right = grid.getVisibleWidth();
        }
        for (SelectionHandle h : new SelectionHandle[] {topHandle, bottomHandle, leftHandle, rightHandle}) {
            h.setRange(range, rect);
        }
    }

    public void onSelectionChanged(CellRange range) {
        setRange(range);
    }

    @Override
    public void updateSelection(CellRange range) {
        setRange(range);
    }

    /** Places the handles again on the document's selection (after a scroll, zoom or layout). */
    public void update() {
        setRange(new CellRange(grid.getSheetModel().selection));
    }

    /** The handles' size: the smallest part of a drawing the drawing editor needs. */
    public int getContentWidth() {
        return size;
    }

    public int getContentHeight() {
        return size;
    }
}
