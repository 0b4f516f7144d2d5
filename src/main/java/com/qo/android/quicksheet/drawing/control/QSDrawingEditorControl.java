/*
 * Coordinates on-sheet editing of one drawing. startEditing records the drawing and its
 * sheet-coordinate offset, places the layout over the grid and posts work to the layout. The drag,
 * move and snap callbacks then reposition the layout and the drawing's bounds, scrolling the grid
 * when the drawing nears a visible edge. Final moves, resizes and deletes run through
 * ActionsFactory as sheet edit actions. Sheet scroll, zoom, selection, refresh and active-sheet
 * changes end editing through stopEditing. Offsets, zoom and content size are shared state set by
 * startEditing, so it must run before the move callbacks.
 */
package com.qo.android.quicksheet.drawing.control;

import com.qo.android.quicksheet.QSBaseToolboxControl;
import com.qo.android.quicksheet.QSInlineControl;
import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.Quicksheet;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.drawing.ui.IDrawingEditorLayout;

import unnamed.SheetDocument;
import unnamed.SelectionChangeListener;
import unnamed.ActionListener;
import unnamed.ScrollListener;
import unnamed.SheetChangeListener;
import unnamed.SelectionModeListener;
import unnamed.TouchSelectionEvent;
import unnamed.StartEditingTask;
import unnamed.RefreshLayoutTask;
import unnamed.StopEditingTask;
import unnamed.SnapOffset;
import unnamed.Snapper;
import unnamed.DrawingEditorListener;
import unnamed.SelectionRenderer;
import unnamed.SelectionHandler;
import unnamed.CellRange;
import unnamed.SheetEditAction;

/**
 * Controls the Drawing Editor UI.
 *
 */
public class QSDrawingEditorControl
        implements SelectionChangeListener, ActionListener, ScrollListener, SheetChangeListener,
        SelectionModeListener, DrawingEditorListener {

    /* sheet grid control */
    public QSSheetGridControl sheetGrid;

    /* layout object */
    public IDrawingEditorLayout layout;
    
    /* meta data about the drawing being edited. */
    public TouchSelectionEvent drawing;

    /**
     * Set true in startEditing and false in stopEditing; isShowing also counts it, so the editor
     * reports as showing from startEditing on, even before the layout itself is shown.
     */
    private boolean editing;

    /**
     * Zoom scale and sheet content size are copied from the grid by isLargeEnough and
     * startEditing; volatile so other threads see the latest writes.
     */
    public volatile float zoom;
    /**
     * Sheet-coordinate top-left of the drawing when editing began (grid scroll plus the drawing's
     * view bounds); dragDrawing and moveDrawing add their x/y deltas to these.
     */
    public volatile int offsetX;
    public volatile int offsetY;
    public volatile int contentWidth;
    public volatile int contentHeight;

    private Snapper snapper = new Snapper();

    /* the editors and the menu of the sheet, kept for the drawing being edited */
    private QSInlineControl inlineControl;
    private QSBaseToolboxControl toolboxControl;
    private Quicksheet menuControl;

    /**
     * Creates a new instance of the drawing control using the given layout in the given spreadsheet.
     */
    public QSDrawingEditorControl(IDrawingEditorLayout drawingLayout, SheetDocument spreadsheet, QSSheetGridControl _sheetGrid) {
        this.layout = drawingLayout;
        this.sheetGrid = _sheetGrid;
    }

    public final void setInlineControl(final QSInlineControl inlineControl) {
        this.inlineControl = inlineControl;
    }

    public final void setToolboxControl(final QSBaseToolboxControl toolboxControl) {
        this.toolboxControl = toolboxControl;
    }

    public final void setMenuControl(final Quicksheet menuControl) {
        this.menuControl = menuControl;
    }

    /** True between startEditing and stopEditing. */
    public final boolean isEditing() {
        return editing;
    }

    public final void addListener(final SelectionRenderer listener) {
        layout.addListener(listener);
    }

    public final void setEditorListener(final SelectionHandler handler) {
        layout.setEditorListener(handler);
    }

    public final boolean isShowing() {
        return layout.isShown() || editing;
    }

    /**
     * Refreshes content size and zoom from the grid, then requires the drawing to reach two
     * minimums, each truncated to int: height at least content width times 3 times zoom, width at
     * least content height times 2 times zoom. Example: content 10 by 8 at zoom 1.5 gives
     * minHeight 45 and minWidth 24, so a drawing 50 high and 20 wide fails on width.
     */
    public final boolean isLargeEnough(final TouchSelectionEvent event) {

        contentWidth = sheetGrid.getSheetMetrics().getContentWidth();
        contentHeight = sheetGrid.getSheetMetrics().getContentHeight();
        zoom = sheetGrid.cellGrid.getZoomScale();

        final int minHeight = (int) (contentWidth * 3 * zoom);
        final int minWidth = (int) (contentHeight * 2 * zoom);

        if (event.bounds.height() < minHeight || event.bounds.width() < minWidth) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void activeSheetChanged() {
        // Switching sheets ends editing whether or not the editor is showing.
        stopEditing();
    }

    public final void refreshLayout() {
        // Queued through the layout's post rather than run inline.
        layout.post(new RefreshLayoutTask(this));
    }

    public final void startEditing(final TouchSelectionEvent finalDrawing) {
        // The flag and drawing are set before anything is queued, so the later tasks and the move
        // callbacks already see this drawing.
        this.editing = true;
        this.drawing = finalDrawing;

        layout.setDrawingBounds(finalDrawing.bounds.top, finalDrawing.bounds.left, finalDrawing.bounds.height(), finalDrawing.bounds.width());

        contentWidth = sheetGrid.getSheetMetrics().getContentWidth();
        contentHeight = sheetGrid.getSheetMetrics().getContentHeight();
        zoom = sheetGrid.cellGrid.getZoomScale();

        final int rowHeaderHeight = sheetGrid.columnHeader.getHeight();
        final int colHeaderWidth = sheetGrid.rowHeader.getWidth();

        // Converts the drawing's view position to a sheet position: with scroll (200, 50) and
        // bounds left 30, top 10, offsetX is 230 and offsetY is 60.
        offsetX = sheetGrid.cellGrid.getScrollX() + finalDrawing.bounds.left;
        offsetY = sheetGrid.cellGrid.getScrollY() + finalDrawing.bounds.top;

        layout.setDrawingPosition(rowHeaderHeight, colHeaderWidth);

        // Both steps are queued through the layout, with the refresh ahead of the start task.
        refreshLayout();

        layout.post(new StartEditingTask(this));
    }

    public final void stopEditing() {

        // The flag drops at once, so isEditing and isShowing can report false right away while the
        // layout work is posted; calling this when not editing still posts a stop task.
        editing = false;
        layout.post(new StopEditingTask(this));
    }

    @Override
    public final void dragDrawing(final int x, final int y) {

        // The visible area in sheet coordinates runs from the scroll position to scroll plus
        // visible size; the drag point is the start offset plus the drag delta.
        final int viewX = sheetGrid.cellGrid.getScrollX();
        final int viewY = sheetGrid.cellGrid.getScrollY();
        final int viewWidth = sheetGrid.cellGrid.getVisibleWidth() + viewX;
        final int viewHeight = sheetGrid.cellGrid.getVisibleHeight() + viewY;
        final int moveY = offsetY + y;
        final int moveX = offsetX + x;

        // The flags say whether the point is within 30 pixels of the top, left, bottom or right
        // visible edge, in that order. Example: scrollY 100, offsetY 110 and y 5 give moveY 115,
        // which is 15 pixels below the top, so the first flag is true. A null result means no edge
        // was hit and nothing changes.
        final SnapOffset snapOffset = Snapper.snap(moveY - viewY < 30, moveX - viewX < 30,
                viewHeight - moveY < 30, viewWidth - moveX < 30);

        // Did we hit a snap?
        if (snapOffset != null) {

            // On a snap the grid scrolls by the snap offset, and the layout and drawing are reset
            // to the drawing's current top, left, height and width so it is redrawn after the
            // scroll.
            sheetGrid.cellGrid.scrollBy(snapOffset.getOffsetX(), snapOffset.getOffsetY());

            final int moveTop = drawing.bounds.top;
            final int moveLeft = drawing.bounds.left;
            final int moveRight = drawing.bounds.width();
            final int moveBottom = drawing.bounds.height();

            layout.setDrawingBounds(moveTop, moveLeft, moveBottom, moveRight);
            layout.invalidate();

            drawing.setBounds(moveTop, moveLeft, moveBottom, moveRight);
        }
    }

    @Override
    public final void commitMove(final int x, final int y) {

        // The drop point arrives in view coordinates; adding the grid scroll turns it into a sheet
        // position before the replace action is built and run.
        final int finalY = sheetGrid.cellGrid.getScrollY() + y;
        final int finalX = sheetGrid.cellGrid.getScrollX() + x;

        final SheetEditAction action = ActionsFactory.getInstance().createReplaceDrawingAction(drawing, finalX, finalY);
        ActionsFactory.getInstance().performAction(action);
    }

    @Override
    public final void moveDrawing(final int x, final int y) {

        // Does nothing unless the layout is shown. The new top-left is the start offset plus the
        // delta, with height and width unchanged; postInvalidate queues the redraw instead of
        // drawing at once.
        if (layout.isShown()) {
            final int moveTop = offsetY + y;
            final int moveLeft = offsetX + x;
            final int moveBottom = drawing.bounds.height();
            final int moveRight = drawing.bounds.width();

            layout.setDrawingBounds(moveTop, moveLeft, moveBottom, moveRight);
            layout.postInvalidate();

            drawing.setBounds(moveTop, moveLeft, moveBottom, moveRight);
        }
    }

    @Override
    public final void snapDrawing(final int top, final int left) {

        final int viewX = sheetGrid.cellGrid.getScrollX();
        final int viewY = sheetGrid.cellGrid.getScrollY();

        // Keep the drawing from moving above or left of the sheet origin.
        int moveY = top;
        // Clamps so that scroll plus view position never goes below zero: with scrollY 40 and top
        // -60, moveY becomes -40, which puts the drawing at sheet y 0.
        if (viewY + moveY < 0) {
            moveY = -viewY;
        }

        int moveX = left;
        if (viewX + moveX < 0) {
            moveX = -viewX;
        }

        // The layout is repositioned here only when a clamp changed a coordinate.
        if (moveX != left || moveY != top) {
            final int moveWidth = drawing.bounds.width();
            final int moveHeight = drawing.bounds.height();
            layout.setDrawingBounds(moveY, moveX, moveHeight, moveWidth);
        }

        final int vX = sheetGrid.cellGrid.getScrollX();
        final int vY = sheetGrid.cellGrid.getScrollY();
        final int vWidth = sheetGrid.cellGrid.getVisibleWidth() + vX;
        final int vHeight = sheetGrid.cellGrid.getVisibleHeight() + vY;

        final int moveWidth = drawing.bounds.width();
        final int moveHeight = drawing.bounds.height();

        // The snap test uses the drawing's bottom edge vertically and its horizontal centre, both
        // in sheet coordinates; a width of 50 at left 100 with scrollX 0 gives a test x of 125.
        final int height = viewY + moveY + moveHeight;
        final int width = viewX + moveX + (int) (moveWidth / 2.0);

        final SnapOffset snapOffset = Snapper.snap(height - vY < 30, width - vX < 30, vHeight - height < 30,
                vWidth - width < 30);

        // Did we hit a snap?
        if (snapOffset != null) {

            // On a snap the grid scrolls, then the layout and drawing take the clamped top-left
            // together with the drawing's current height and width.
            final int topOffset = drawing.bounds.height();
            final int leftOffset = drawing.bounds.width();

            sheetGrid.cellGrid.scrollBy(snapOffset.getOffsetX(), snapOffset.getOffsetY());

            layout.setDrawingBounds(moveY, moveX, topOffset, leftOffset);
            layout.invalidate();

            drawing.setBounds(moveY, moveX, topOffset, leftOffset);
        }
    }

    @Override
    public final void commitResize(final int width, final int height) {
        // Width and height go straight into the resize action, which is built and performed at
        // once; editing continues afterwards.
        final SheetEditAction action = ActionsFactory.getInstance().createResizeDrawingAction(drawing, width, height);
        ActionsFactory.getInstance().performAction(action);
    }

    @Override
    public final void deleteDrawing() {
        // Deletion runs as an action first, and editing always ends after it.
        final SheetEditAction action = ActionsFactory.getInstance().createDeleteDrawingAction(drawing);
        ActionsFactory.getInstance().performAction(action);
        stopEditing();
    }

    @Override
    public final void onSheetScrolled() {

        // Scrolling, zooming and selection changes end editing only while the editor is showing; a
        // sheet refresh ends it unconditionally.
        if (isShowing()) {
            stopEditing();
        }
    }

    @Override
    public final void onSheetZoomed() {

        if (isShowing()) {
            stopEditing();
        }
    }

    @Override
    public final void onSheetRefresh() {
        stopEditing();
    }

    @Override
    public void onSelectionModeChanged(final int mode) {
        // Do nothing
    }

    @Override
    public void onSelectionChanged(CellRange range) {
        if (isShowing()) {
            stopEditing();
        }
    }
}
