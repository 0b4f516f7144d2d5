/*
 * Draws one sheet of a SheetDocument at the grid control's scroll offsets. Each frame of onDraw
 * runs in a fixed order. It first reports a scroll to the SheetChangeListeners when the offsets
 * moved since the last frame, then refreshes the visible-cell set. It then draws cells, search
 * matches, drawings and the selection, clipped to the area right of the row header and below the
 * column header, and finally both headers. ScrollController relays refresh and scroll events, and
 * RenderState records where each drawing landed in the last frame.
 */
package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOICellBorders;

import unnamed.CellImage;
import unnamed.CellPictureHolder;
import unnamed.CellPosition;
import unnamed.CellRef;
import unnamed.CellStyle;
import unnamed.ChartRenderer;
import unnamed.GridLayoutListener;
import unnamed.GridScrollListener;
import unnamed.GridTouchListener;
import unnamed.ImageChartItem;
import unnamed.SheetChangeListener;
import unnamed.SheetDocument;
import unnamed.TypefaceSpanProvider;

/**
 * The sheet view: it draws the visible cells (fills, borders and the cells' text pictures), the
 * drawings, the selection and the row and column headers, and hands its touches to the sheet
 * control.
 */
public class QSSheetGridView extends QSScrollView {

    /** Keeps the grid's parts in step with scrolling and layout. */
    public static class ScrollController {
        /**
         * This is the grid control whose pictures are refreshed; refreshCell does nothing while it
         * is null.
         */
        public QSCellGridControl cellGrid;
        public TypefaceSpanProvider typefaceSpans;
        /**
         * The list is held as Object. Only the SheetChangeListener entries are notified by
         * relayout and scrolled, and any other entries are skipped.
         */
        public final List<Object> listeners = new ArrayList<>();

        /** Draws the cells of a drawing's or a changed cell's area again. */
        public void refreshCell(CellRef ref) {
            if (cellGrid == null || ref == null) {
                return;
            }
            // Both ends of the range are inclusive: a range from row 2 to 3 and column 0 to 1
            // refreshes four cell pictures, all under the grid's current sheet id.
            for (int r = ref.getStartRow(); r <= ref.getEndRow(); r++) {
                for (int c = ref.getStartColumn(); c <= ref.getEndColumn(); c++) {
                    cellGrid.refreshPictureAt(new CellPosition(r, c, cellGrid.getSheetModel().getSheetId()));
                }
            }
        }

        public void relayout() {
            // The scroll range is updated before the listeners hear of the refresh, so they see
            // the new extent.
            if (cellGrid != null) {
                cellGrid.updateScrollRange();
            }
            for (Object l : listeners) {
                if (l instanceof SheetChangeListener) {
                    ((SheetChangeListener) l).onSheetRefresh();
                }
            }
        }

        /**
         * Called from onDraw only when the scroll offsets differ from those of the previous frame.
         */
        void scrolled() {
            for (Object l : listeners) {
                if (l instanceof SheetChangeListener) {
                    ((SheetChangeListener) l).onSheetScrolled();
                }
            }
        }
    }

    /** What the last drawing put where: the bounds of the drawings by their key. */
    public static class RenderState {
        public final PictureRegistry pictureRegistry = new PictureRegistry();
    }

    public static class PictureRegistry {
        /**
         * Keyed by the range's hashCode and rebuilt on every drawDrawings call, so it only
         * describes the latest frame.
         */
        public final Map<Integer, CellPictureHolder> holders = new HashMap<>();
    }

    private final ScrollController scrollController = new ScrollController();
    private final RenderState renderState = new RenderState();
    private final Paint paint = new Paint();
    private QSSheetGridControl sheetControl;
    private GridScrollListener gridScrollListener;
    private GridLayoutListener gridLayoutListener;
    /**
     * Starting at -1 makes the first frame report a scroll for any non-negative offset.
     */
    private int lastScrollX = -1;
    private int lastScrollY = -1;

    public QSSheetGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setSheetControl(QSSheetGridControl control) {
        this.sheetControl = control;
    }

    public void setGridScrollListener(GridScrollListener listener) {
        gridScrollListener = listener;
    }

    public void setGridTouchListener(GridTouchListener listener) {
        setOnTouchListener(listener);
    }

    public void setGridLayoutListener(GridLayoutListener listener) {
        gridLayoutListener = listener;
    }

    public QSScrollView getHorizontalScroller() {
        // The same view scrolls both ways, so the horizontal scroller is this view itself.
        return this;
    }

    public ScrollController getScrollController() {
        return scrollController;
    }

    public RenderState getRenderState() {
        return renderState;
    }

    public void refresh() {
        // postInvalidate may be called from any thread; the redraw then runs later on the UI
        // thread.
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before a grid control is attached there are no offsets or ranges to update, so size
        // changes are ignored.
        if (cellGrid == null) {
            return;
        }
        if (gridLayoutListener != null) {
            gridLayoutListener.onLayoutChanged();
        }
        cellGrid.updateScrollRange();
        cellGrid.updateVisibleCells();
        // oldh is 0 on the first layout, so the row-scroll callback fires only when an already
        // sized view changes height, and it passes the new visible height.
        if (gridScrollListener != null && oldh != 0) {
            gridScrollListener.onRowScrolled(cellGrid.getVisibleHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, not even the white background, until both the grid and the sheet
        // control are set.
        if (cellGrid == null || sheetControl == null) {
            return;
        }
        SheetDocument doc = cellGrid.getSheetModel();
        // The header sizes give the origin of the cell area: cells draw from (left, top), shifted
        // by that offset.
        int left = sheetControl.rowHeader.getWidth();
        int top = sheetControl.columnHeader.getHeight();
        if (cellGrid.getScrollX() != lastScrollX || cellGrid.getScrollY() != lastScrollY) {
            lastScrollX = cellGrid.getScrollX();
            lastScrollY = cellGrid.getScrollY();
            scrollController.scrolled();
        }
        // The visible-cell set is refreshed each frame before drawing, so drawCells iterates the
        // cells at the current offsets.
        cellGrid.updateVisibleCells();
        canvas.drawColor(Color.WHITE);
        // The cell area is clipped so that cells, highlights, drawings and selection never paint
        // over the headers. restore then drops the clip and translation before the headers are
        // drawn.
        canvas.save();
        canvas.clipRect(left, top, getWidth(), getHeight());
        canvas.translate(left, top);
        drawCells(canvas, doc);
        drawFound(canvas, doc);
        drawDrawings(canvas, doc);
        // The selection is drawn after the drawings, so it stays on top of them.
        sheetControl.activeSelection.getSelectionView().drawSelection(canvas);
        canvas.restore();
        canvas.save();
        // The row header gets its own strip, clipped below the column header and shifted down by
        // its height, so that its rows line up with the cells.
        canvas.clipRect(0, top, left, getHeight());
        canvas.translate(0, top);
        ((unnamed.RowHeaderControl) sheetControl.rowHeader).view.drawHeader(canvas);
        canvas.restore();
        ((unnamed.ColumnHeaderControl) sheetControl.columnHeader).view.onDraw(canvas);
        if (gridLayoutListener != null) {
            // onIdle fires after every draw that got past the early return.
            gridLayoutListener.onIdle();
        }
    }

    /** Marks the cells the last search found. */
    private void drawFound(Canvas canvas, SheetDocument doc) {
        java.util.List<unnamed.MatchHighlighter> found;
        // The highlight list is copied under its own lock, so the loop below runs on a snapshot
        // even if the list changes meanwhile.
        synchronized (sheetControl.findController.highlights) {
            found = new ArrayList<>(sheetControl.findController.highlights);
        }
        Rect rect = new Rect();
        paint.setStyle(Paint.Style.FILL);
        // An alpha of 0x60 keeps the highlight translucent, so the cell content stays readable
        // beneath it.
        paint.setColor(0x60FFD700);
        for (unnamed.MatchHighlighter h : found) {
            // Matches on other sheets of the workbook are skipped.
            if (h.position.sheetId == doc.getSheetId()) {
                cellGrid.fillCellRect(rect, h.position.row, h.position.column, true);
                canvas.drawRect(rect, paint);
            }
        }
    }

    private void drawCells(Canvas canvas, SheetDocument doc) {
        Rect rect = new Rect();
        int width = cellGrid.getVisibleWidth();
        int height = cellGrid.getVisibleHeight();
        // The first and last visible rows and columns come from the scroll offset and from the
        // offset plus the visible size. For example, with scrollY 100 and height 400, the rows run
        // from the one at pixel 100 to the one at pixel 500.
        int firstRow = doc.getRowAt(cellGrid.getScrollY());
        int lastRow = doc.getRowAt(cellGrid.getScrollY() + height);
        int firstColumn = doc.getColumnAt(cellGrid.getScrollX());
        int lastColumn = doc.getColumnAt(cellGrid.getScrollX() + width);
        // grid lines
        paint.setColor(0xFFD0D7E5);
        paint.setStrokeWidth(1);
        // Running to lastRow + 1 also draws the bottom edge of the last visible row. Each line
        // sits at edge - 1, the pixel that the cell fills leave free.
        for (int r = firstRow; r <= lastRow + 1; r++) {
            int y = cellGrid.getRowEdge(r) - cellGrid.getScrollY();
            canvas.drawLine(0, y - 1, width, y - 1, paint);
        }
        for (int c = firstColumn; c <= lastColumn + 1; c++) {
            int x = cellGrid.getColumnEdge(c) - cellGrid.getScrollX();
            canvas.drawLine(x - 1, 0, x - 1, height, paint);
        }
        List<CellPosition> cells = new ArrayList<>();
        // The visible and merged cells are copied out under each set's own lock, so drawing works
        // on a snapshot of both.
        synchronized (cellGrid.getVisibleCells()) {
            cells.addAll((Set<CellPosition>) cellGrid.getVisibleCells());
        }
        synchronized (cellGrid.getMergedCells()) {
            cells.addAll((Set<CellPosition>) cellGrid.getMergedCells());
        }
        for (CellPosition p : cells) {
            cellGrid.fillCellRect(rect, p.row, p.column, true);
            drawCell(canvas, doc, p, rect, true);
        }
        // Picture cells are drawn in a second pass without clipping, after every fill, so a
        // picture that extends past its cell is not covered by a neighbour's fill.
        List<CellPosition> overflowing;
        synchronized (cellGrid.getPictureCells()) {
            overflowing = new ArrayList<>((Set<CellPosition>) cellGrid.getPictureCells());
        }
        for (CellPosition p : overflowing) {
            cellGrid.fillCellRect(rect, p.row, p.column, true);
            drawCell(canvas, doc, p, rect, false);
        }
    }

    private void drawCell(Canvas canvas, SheetDocument doc, CellPosition p, Rect rect, boolean clip) {
        // A cell with no value has no style, so it gets no fill or borders, only its picture if
        // the grid holds one.
        unnamed.CellValue value = doc.getWorkbook().getSheet(p.sheetId).getCell(p.row, p.column);
        CellStyle style = value != null ? value.getStyle() : null;
        // A fill color of 0 counts as no fill. Fills stop one pixel short on the right and bottom,
        // so the grid line drawn at edge - 1 stays visible.
        if (style != null && style.getFillColor() != 0) {
            paint.setColor(style.getFillColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect.left, rect.top, rect.right - 1, rect.bottom - 1, paint);
        } else if (doc.isMergedAt(p.row, p.column)) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect.left, rect.top, rect.right - 1, rect.bottom - 1, paint);
        }
        if (style != null) {
            drawBorders(canvas, style.getCellFormat().getBorderId(), rect);
        }
        CellImage image = cellGrid.getCellImage(p);
        Picture picture = image != null ? image.getPicture() : null;
        if (picture != null) {
            canvas.save();
            // Clipping keeps the picture inside its cell; the second pass of drawCells passes
            // false so the picture may spill over.
            if (clip) {
                canvas.clipRect(rect);
            }
            canvas.translate(rect.left, rect.top);
            canvas.drawPicture(picture);
            canvas.restore();
        }
    }

    private void drawBorders(Canvas canvas, int borderId, Rect rect) {
        // Border id 0 and ids at or beyond the container's count draw nothing.
        if (borderId <= 0 || borderId >= XPOIBordersContainer.getCount()) {
            return;
        }
        XPOICellBorders b = XPOIBordersContainer.get(borderId);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        // A side is drawn only when it exists and has a style. Every border is drawn as a 1-pixel
        // black line on the grid-line position; the style's kind is not used.
        if (b.left != null && b.left.style != null) {
            canvas.drawLine(rect.left - 1, rect.top - 1, rect.left - 1, rect.bottom - 1, paint);
        }
        if (b.right != null && b.right.style != null) {
            canvas.drawLine(rect.right - 1, rect.top - 1, rect.right - 1, rect.bottom - 1, paint);
        }
        if (b.top != null && b.top.style != null) {
            canvas.drawLine(rect.left - 1, rect.top - 1, rect.right - 1, rect.top - 1, paint);
        }
        if (b.bottom != null && b.bottom.style != null) {
            canvas.drawLine(rect.left - 1, rect.bottom - 1, rect.right - 1, rect.bottom - 1, paint);
        }
    }

    /** Draws the pictures and charts and notes where each went, by its key. */
    private void drawDrawings(Canvas canvas, SheetDocument doc) {
        // The registry is cleared first, so drawings hidden or removed since the last frame leave
        // no bounds behind.
        renderState.pictureRegistry.holders.clear();
        for (CellRef ref : doc.rangeHolder.getRanges()) {
            if (ref.isHidden()) {
                continue;
            }
            Rect bounds = doc.getDrawingBounds(ref);
            // The drawing bounds are shifted by the scroll offset into the translated cell-area
            // coordinates used for drawing.
            bounds.offset(-cellGrid.getScrollX(), -cellGrid.getScrollY());
            CellPictureHolder holder = new CellPictureHolder();
            // The holder keeps its own Rect copy of the bounds.
            holder.bounds = new Rect(bounds);
            // Two ranges with the same hashCode share one key, and the later one's bounds replace
            // the earlier's.
            renderState.pictureRegistry.holders.put(ref.hashCode(), holder);
            Bitmap image = ref.image;
            // A range's bitmap wins. Without a bitmap only chart items are rendered; other ranges
            // are recorded in the registry but not drawn.
            if (image != null) {
                canvas.drawBitmap(image, null, bounds, null);
            } else if (ref instanceof ImageChartItem) {
                ChartRenderer.draw(canvas, bounds, (ImageChartItem) ref, doc);
            }
        }
    }
}
