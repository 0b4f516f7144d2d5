package com.qo.android.quicksheet.selection.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.quicksheet.QSCellGridControl;
import com.qo.android.quicksheet.QSInlineView;

import java.util.Iterator;
import java.util.List;

import unnamed.BottomHandle;
import unnamed.CellRange;
import unnamed.DatatypeModel;
import unnamed.LeftHandle;
import unnamed.RightHandle;
import unnamed.ScrollSource;
import unnamed.SelectionHandle;
import unnamed.SelectionHandler;
import unnamed.SelectionHandles;
import unnamed.SelectionRenderer;
import unnamed.SelectionView;
import unnamed.TopHandle;

/**
 * A control that manages the sheet selection.
 *
 */
public class QSSelectionControl implements SelectionRenderer, SelectionHandler {

    /**
     * The view that is in charge of painting the selection on the screen.
     */
    protected SelectionView selectionView;

    /**
     * The grid control.
     */
    private QSCellGridControl gridControl;

    /**
     * Currently active selection handle (or null to signify no active handle).
     */
    protected SelectionHandle activeHandle;

    /**
     * The interface to the selection handles.
     */
    protected SelectionHandles selectionHandles;

    /**
     * The host of this selection control.
     */
    public ScrollSource scrollHost;

    /**
     * The selection range of the current gesture.
     */
    private CellRange anchorSelection;

    /**
     * Current drag mode flag.
     */
    public boolean dragActive;

    /**
     * Creates the selection control, its handles and its selection view.
     *
     * @param gridControl the grid control
     * @param context     the current context
     */
    public QSSelectionControl(QSCellGridControl gridControl, Context context) {
        // gridControl must be assigned first, because initHandles and createSelectionView can be
        // overridden and both run from this constructor, before any subclass field is set.
        // scrollHost is not set here. It must be assigned before getScrollX or getScrollY is
        // reached by touch handling or drawing.
        this.gridControl = gridControl;
        initHandles(this.gridControl);
        createSelectionView(context);
    }

    /**
     * Applies current selection change.
     *
     * @param currentSelection the current selection
     * @param newSelection     the new selection
     */
    private void applySelectionChange(CellRange currentSelection, CellRange newSelection) {
        // Only a real change acts. Finishing the gesture clears activeHandle, so once merged cells
        // alter a drag step, isDragging turns false and the remaining moves of this touch are
        // ignored.
        if (!currentSelection.equals(newSelection)) {
            // jump to the handle new cell
            this.gridControl.scrollTo(newSelection.top, newSelection.left);
            this.finishSelectionGesture();
        }
    }

    /**
     * Checks if the event location is outside the visible area of the sheet in which selection.
     *
     * @param x the x
     * @param y the y
     * @return true, if is outside visible area
     */
    private boolean isOutsideVisibleArea(int x, int y) {
        // x and y are content coordinates, so the scroll is removed before testing against this
        // view-space box. Example: visible width 800 and bottom handle width 40 give a right limit
        // of 780. Rect.contains excludes the right and bottom edges.
        Rect insets = new Rect();

        // compensate for handles being outside the visible area by not more than
        // half width/height
        insets.left = this.selectionHandles.topHandle.width / 2;
        insets.right = this.gridControl.getVisibleWidth()
                - this.selectionHandles.bottomHandle.width / 2;
        insets.top = this.selectionHandles.leftHandle.height / 2;
        insets.bottom = this.gridControl.getVisibleHeight()
                - this.selectionHandles.bottomHandle.height / 2;

        return !insets.contains(x - this.getScrollX(), y - this.getScrollY());
    }

    /**
     * Checks if point determined by (x, y) coordinates is over the top selection handle.
     *
     * @param x the x
     * @param y the y
     * @return true, if is over top handle
     */
    private boolean hitsTopHandle(float x, float y) {
        // In mode 4 only y has the vertical scroll removed before the test, and x stays in content
        // coordinates. The other hit tests follow the same pattern.
        if (this.gridControl.getSheetModel().selectionMode == 4) {
            return this.selectionHandles.topHandle.getBounds().contains((int) x, (int) y - this.getScrollY());
        }
        return this.selectionHandles.topHandle.getBounds().contains((int) x, (int) y);
    }

    /**
     * Checks if point determined by (x, y) coordinates is over the bottom selection handle.
     *
     * @param x the x
     * @param y the y
     * @return true, if is over bottom handle
     */
    private boolean hitsBottomHandle(float x, float y) {
        if (this.gridControl.getSheetModel().selectionMode == 4) {
            return this.selectionHandles.bottomHandle.getBounds().contains((int) x, (int) y - this.getScrollY());
        }
        return this.selectionHandles.bottomHandle.getBounds().contains((int) x, (int) y);
    }

    /**
     * Checks if point determined by (x, y) coordinates is over the left selection handle.
     *
     * @param x the x
     * @param y the y
     * @return true, if is over left handle
     */
    private boolean hitsLeftHandle(float x, float y) {
        // In mode 3 it is x that loses the horizontal scroll, while y is left as is.
        if (this.gridControl.getSheetModel().selectionMode == 3) {
            return this.selectionHandles.leftHandle.getBounds().contains((int) x - this.getScrollX(), (int) y);
        }
        return this.selectionHandles.leftHandle.getBounds().contains((int) x, (int) y);
    }

    /**
     * Checks if point determined by (x, y) coordinates is over the right selection handle.
     *
     * @param x the x
     * @param y the y
     * @return true, if is over right handle
     */
    private boolean hitsRightHandle(float x, float y) {
        if (this.gridControl.getSheetModel().selectionMode == 3) {
            return this.selectionHandles.rightHandle.getBounds().contains((int) x - this.getScrollX(), (int) y);
        }
        return this.selectionHandles.rightHandle.getBounds().contains((int) x, (int) y);
    }

    /**
     * Gets the horizontal scroll of the host.
     *
     * @return the scroll x
     */
    public final int getScrollX() {
        return this.scrollHost.getScrollX();
    }

    /**
     * Gets the selection view.
     *
     * @return the selection view
     */
    public final SelectionView getSelectionView() {
        return this.selectionView;
    }

    /**
     * Gets the selection rect.
     *
     * @return the selection rect
     */
    public final Rect getSelectionRect() {
        return this.computeRect(this.getSelection());
    }

    /**
     * Compute the given cell range's grid rectangle.
     *
     * @param rangeToDraw the cell range
     * @return the rectangle
     */
    public final Rect computeRect(CellRange rangeToDraw) {
        // The edges below have the grid scroll subtracted, and the final offset adds it back, so
        // both branches return content coordinates.
        final int scrollX = this.gridControl.getScrollX();
        final int scrollY = this.gridControl.getScrollY();

        int startRow = rangeToDraw.top;
        int startCol = rangeToDraw.left;

        Rect selRect = null;

        // With more than one cell, the rectangle is built from the whole range, grown over the merged
        // ranges it cuts.
        if (rangeToDraw.isSingleCell()) {
            // case singular cell selection
            selRect = this.gridControl.getCellRect(startRow, startCol, true);
        } else {
            // get the first cell and get the merged range of this cell
            CellRange firstCell = new CellRange(rangeToDraw);
            // Get the resolved merged bounds looking for the first
            // cell in the multiplied cell range
            CellRange resMergeBounds = this.gridControl.resolveMergedRange(firstCell);
            // calculate the rectangle..
            int left = this.gridControl.getColumnEdge(resMergeBounds.left) - scrollX;
            int top = this.gridControl.getRowEdge(resMergeBounds.top) - scrollY;
            // Right and bottom use the edge of the next column or row, so columns 2..4 span from
            // edge 2 to edge 5.
            int right = this.gridControl.getColumnEdge(resMergeBounds.right + 1) - scrollX;
            int bottom = this.gridControl.getRowEdge(resMergeBounds.bottom + 1) - scrollY;

            // After the final offset this strip runs from scroll to scroll plus visible size.
            // Example: scrollY 300 with visible height 600 gives top 300 and bottom 900.
            if (this.gridControl.getSheetModel().selectionMode == 4) {
                // the rectangle spans the full visible height
                bottom = this.gridControl.getVisibleHeight();
                top = 0;
            } else if (this.gridControl.getSheetModel().selectionMode == 3) {
                // the rectangle spans the full visible width
                right = this.gridControl.getVisibleWidth();
                left = 0;
            }

            selRect = new Rect(left, top, right, bottom);
        }
        selRect.offset(scrollX, scrollY);
        return selRect;
    }

    /**
     * Gets the selection handles.
     *
     * @return the selection handles
     */
    public final SelectionHandles getSelectionHandles() {
        return this.selectionHandles;
    }

    /**
     * Gets the selection.
     *
     * @return the selection
     */
    public CellRange getSelection() {
        // Returns the model's own instance, not a copy, so changing it changes the model.
        return this.gridControl.getSheetModel().selection;
    }

    @Override
    public final void endDrag() {
        this.dragActive = false;
    }

    /**
     * Creates the selection view.
     *
     * @param context the context
     */
    protected void createSelectionView(Context context) {
        this.selectionView = new SelectionView(context);
        this.selectionView.setControl(this);
    }

    /**
     * Handles on touch event.
     *
     * @param event the event
     */
    public final void onTouchEvent(MotionEvent event) {
        // getAction keeps the pointer index bits, so a second finger's pointer down and up events
        // match none of the cases and are ignored.
        final int action = event.getAction();

        // All hit tests and the row/column caches work in content coordinates, meaning the event
        // position plus the host scroll.
        final float x = event.getX() + this.getScrollX();
        final float y = event.getY() + this.getScrollY();

        // The logic is roughly the following:
        // 1. Upon pressing screen, determine which selection handle
        // (if any) is pressed
        // 2. Upon moving around, auto scroll when outside the visible
        // area, otherwise expand or contract the selection
        // 3. Upon un-pressing the screen, finish the gesture
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // get handle within range of drag point
                boolean onAnyHandle = this.isOverAnyHandle(x, y);

                // Where handles overlap, the order below decides: bottom wins over top, then left,
                // then right.
                if (onAnyHandle == true) {
                    // determine active handle
                    if (this.hitsBottomHandle(x, y)) {
                        this.activeHandle = this.selectionHandles.bottomHandle;
                    } else if (this.hitsTopHandle(x, y)) {
                        this.activeHandle = this.selectionHandles.topHandle;
                    } else if (this.hitsLeftHandle(x, y)) {
                        this.activeHandle = this.selectionHandles.leftHandle;
                    } else if (this.hitsRightHandle(x, y)) {
                        this.activeHandle = this.selectionHandles.rightHandle;
                    }

                    // This is a copy because getSelection may return the live model range.
                    // finishSelectionGesture compares against it to tell whether the drag changed
                    // anything.
                    this.anchorSelection = new CellRange(this.getSelection());
                }

                // collect data for scroll location
                this.gridControl.setActiveColumnAt((int) x);
                // The caches are filled on every press, including presses that hit no handle.
                this.gridControl.setActiveRowAt((int) y);
                break;
            case MotionEvent.ACTION_MOVE:

                if (this.isDragging()) {
                    // Outside the visible box, the selection grows by at most one extend step
                    // every AUTO_SCROLL_DELAY ms, and the grid scrolls to follow it. lastMoveTime
                    // starts at 0, so the first such move acts at once.
                    if (this.isOutsideVisibleArea((int) x, (int) y)) {

                        if (this.isOutsideVisibleArea((int) x, (int) y)) {

                            // if > 250 milliseconds have passed
                            if (System.currentTimeMillis() - this.lastMoveTime > AUTO_SCROLL_DELAY) {
                                // get current selection
                                CellRange currentSelection = this.getSelection();
                                // get a new selection by extending it with the active handle. The active
                                // handle will determine which way to extend
                                CellRange newSelection = this.activeHandle.extendRange(currentSelection);
                                // apply the extended selection
                                this.applySelection(newSelection);

                                // depending on the handle in question, we need to jump some scroll-able
                                // distance
                                if (this.activeHandle instanceof LeftHandle) {
                                    // scroll horizontally to the left column
                                    this.gridControl.scrollHorizontal(newSelection.left);
                                } else if (this.activeHandle instanceof TopHandle) {
                                    // scroll vertically to the top row
                                    this.gridControl.setVerticalScroll(newSelection.top);
                                } else if (this.activeHandle instanceof RightHandle) {
                                    // Right and bottom scroll to the far edge of the grown range.
                                    this.gridControl.scrollHorizontal(newSelection.right);
                                } else if (this.activeHandle instanceof BottomHandle) {
                                    this.gridControl.setVerticalScroll(newSelection.bottom);
                                }

                                // scroll by the active handle's offset
                                this.gridControl.scrollBy(this.activeHandle.getOffsetX(), this.activeHandle.getOffsetY());
                                // render the new grid
                                this.gridControl.redrawSheet();

                                // The timestamp is taken after the scroll and redraw, so the delay
                                // counts from the end of this step.
                                this.lastMoveTime = System.currentTimeMillis();
                            }
                        }
                        // While the point is outside, no expand or contract is tried, even on
                        // moves dropped by the delay.
                        break;
                    }

                    // retrieve the current selection rect
                    Rect selRect = this.getSelectionRect();
                    // get the active handle rectangle
                    final SelectionHandle handle = this.activeHandle;

                    // get left/top/right/bottom of selection rect
                    int leftEdge = selRect.left;
                    int topEdge = selRect.top;
                    int rightEdge = selRect.right;
                    int bottomEdge = selRect.bottom;

                    // get the first cell of the selection range
                    CellRange firstCell = this.getSelection().getFirstCell();
                    // get the resolved merged bounds looking for the first
                    // cell in the multiplied cell range
                    CellRange resMergCellBounds = this.gridControl.resolveMergedRange(firstCell);

                    // When the first cell resolves to a merged range, the clipping edges move to
                    // the inner edges of its first and last column or row. Example: merged columns
                    // 3..6 put leftEdge at edge 4 and rightEdge at edge 6.
                    int width = resMergCellBounds.right - resMergCellBounds.left + 1;
                    if (width > 1) {
                        // we are dealing with a horizontal merged range
                        leftEdge = this.gridControl.getColumnEdge(resMergCellBounds.left + 1);
                        rightEdge = this.gridControl.getColumnEdge(resMergCellBounds.right);
                    }

                    int height = resMergCellBounds.rowCount();
                    if (height > 1) {
                        // we are dealing with a vertical merged range
                        topEdge = this.gridControl.getRowEdge(resMergCellBounds.top + 1);
                        bottomEdge = this.gridControl.getRowEdge(resMergCellBounds.bottom);
                    }

                    // clip the selection rect according to the active handle
                    Rect clipRect = handle.clipRect(leftEdge, topEdge, rightEdge, bottomEdge, selRect);

                    // Expanding is checked first, so a move that counts as both only expands.
                    if (this.activeHandle.isExpanding(x, y)) {
                        // if we are expanding the cell range, depending on the orientation, we
                        // need to update the current selection
                        CellRange currentSelection = this.getSelection();
                        // get a new selection by extending it with the active handle. The active
                        // handle will determine which way to extend
                        CellRange computedNewSelection = this.activeHandle.extendRange(currentSelection);
                        CellRange newSelection = new CellRange(computedNewSelection);
                        List mergedRanges = this.gridControl.getSheetModel().getMergedCells();
                        if (mergedRanges != null) {
                            final Iterator it = mergedRanges.iterator();
                            // The selection grows to enclose every shifted merged range it
                            // touches. This is a single pass in list order, so a range that would
                            // only be touched through growth from a later list entry is not added
                            // in this move.
                            while (it.hasNext()) {
                                CellRange mergedRange = (CellRange) it.next();
                                // shift the merged range by one index unit up and left
                                CellRange moveMergedRange = new CellRange(mergedRange.top - 1, mergedRange.left - 1, mergedRange.bottom - 1, mergedRange.right - 1,
                                                                          computedNewSelection.sheetIndex);
                                // The union uses the shifted copy, not the model's range.
                                if (newSelection.intersects(moveMergedRange)) {
                                    int top = Math.min(newSelection.top, moveMergedRange.top);
                                    int bottom = Math.max(newSelection.bottom, moveMergedRange.bottom);
                                    int left = Math.min(newSelection.left, moveMergedRange.left);
                                    int right = Math.max(newSelection.right, moveMergedRange.right);

                                    newSelection = new CellRange(top, left, bottom, right, computedNewSelection.sheetIndex);;
                                }
                            }
                        }
                        // apply the new selection change
                        this.applySelectionChange(computedNewSelection, newSelection);
                        // If the merged-cell step above changed the range, the gesture has already
                        // ended. activeHandle is then null, no instanceof below matches, and
                        // offsetRange stays equal to newSelection.
                        CellRange offsetRange = new CellRange(newSelection);
                        DatatypeModel dm = this.gridControl.getSheetModel();

                        // depending on the handle in question, move the edge of the
                        // offset range while the model reports it as valid
                        if (this.activeHandle instanceof LeftHandle) {
                            // Each loop leaves the edge on the first index the model reports
                            // invalid. If the starting index is already invalid, the edge stays.
                            // Example: left 5 with columns 5 and 4 valid and 3 invalid ends at
                            // left 3. The loop ends only on an invalid index.
                            for (int left = offsetRange.left; dm.isColumnValid(left); left--) {
                                offsetRange.setLeft(left - 1);
                            }
                        } else if (this.activeHandle instanceof RightHandle) {
                            for (int right = offsetRange.right; dm.isColumnValid(right); right++) {
                                offsetRange.setRight(right + 1);
                            }
                        } else if (this.activeHandle instanceof TopHandle) {
                            for (int top = offsetRange.top; dm.isRowValid(top); top--) {
                                offsetRange.setTop(top - 1);
                            }
                        } else if (this.activeHandle instanceof BottomHandle) {
                            for (int bottom = offsetRange.bottom; dm.isRowValid(bottom); bottom++) {
                                offsetRange.setBottom(bottom + 1);
                            }
                        }
                        // call apply selection change again
                        this.applySelectionChange(newSelection, offsetRange);
                        // apply final selection
                        this.applySelection(offsetRange);

                        // render the grid
                        this.gridControl.redrawSheet();

                        break;
                    }

                    // Contracting is only tried when the move did not expand.
                    if (this.activeHandle.isContracting(x, y, selRect, clipRect)) {
                        // if we are contracting the cell range, depending on the orientation, we
                        // need to update the current selection
                        CellRange currentSelection = this.getSelection();
                        // get a new selection by contracting it with the active handle. The active
                        // handle will determine which way to contract
                        CellRange computedNewSelection = this.activeHandle.contractRange(currentSelection);
                        CellRange newSelection = new CellRange(computedNewSelection);
                        List mergedRanges = this.gridControl.getSheetModel().getMergedCells();
                        if (mergedRanges != null) {
                            for (final Iterator it = mergedRanges.iterator(); it.hasNext();) {
                                CellRange mergedRange = (CellRange) it.next();
                                // shift the merged range by one index unit up and left
                                CellRange moveMergedRange = new CellRange(mergedRange.top - 1, mergedRange.left - 1, mergedRange.bottom - 1, mergedRange.right - 1,
                                                                          computedNewSelection.sheetIndex);

                                // Each selection edge lying inside the merged range either jumps
                                // past it, when the opposite edge already extends beyond it, or
                                // steps one index outward. The checks run in order and see earlier
                                // edits. Example: rows 5..10 against merged rows 3..7 give top 8;
                                // rows 5..6 give top 4, then bottom 7.
                                if (newSelection.intersects(moveMergedRange)) {
                                    // adjust the range so that it does not cut through
                                    // the merged cell.
                                    if (newSelection.top > moveMergedRange.top) {
                                        if (newSelection.bottom > moveMergedRange.bottom) {
                                            newSelection.setTop(moveMergedRange.bottom + 1);
                                        } else {
                                            newSelection.setTop(newSelection.top - 1);
                                        }
                                    }
                                    if (newSelection.bottom < moveMergedRange.bottom) {
                                        if (newSelection.top < moveMergedRange.top) {
                                            newSelection.setBottom(moveMergedRange.top - 1);
                                        } else {
                                            newSelection.setBottom(newSelection.bottom + 1);
                                        }
                                    }
                                    if (newSelection.left > moveMergedRange.left) {
                                        if (newSelection.right > moveMergedRange.right) {
                                            newSelection.setLeft(moveMergedRange.right + 1);
                                        } else {
                                            newSelection.setLeft(newSelection.left - 1);
                                        }
                                    }
                                    if (newSelection.right < moveMergedRange.right) {
                                        if (newSelection.left < moveMergedRange.left) {
                                            newSelection.setRight(moveMergedRange.left - 1);
                                        } else {
                                            newSelection.setRight(newSelection.right + 1);
                                        }
                                    }
                                }
                            }
                        }

                        // apply the new selection change
                        this.applySelectionChange(computedNewSelection, newSelection);
                        // Same rule as for expanding: if the adjustment changed the range, the
                        // gesture has ended and no edge moves below.
                        CellRange offsetRange = new CellRange(newSelection);
                        DatatypeModel dm = this.gridControl.getSheetModel();

                        // depending on the handle in question, move the edge of the
                        // offset range while the model reports it as valid
                        if (this.activeHandle instanceof LeftHandle) {
                            // Here edges move inward, again stopping on the first invalid index.
                            // Example: left 2 with columns 2 and 3 valid and 4 invalid ends at
                            // left 4.
                            for (int left = offsetRange.left; dm.isColumnValid(left); left++) {
                                offsetRange.setLeft(left + 1);
                            }
                        } else if (this.activeHandle instanceof RightHandle) {
                            for (int right = offsetRange.right; dm.isColumnValid(right); right--) {
                                offsetRange.setRight(right - 1);
                            }
                        } else if (this.activeHandle instanceof TopHandle) {
                            for (int top = offsetRange.top; dm.isRowValid(top); top++) {
                                offsetRange.setTop(top + 1);
                            }
                        } else if (this.activeHandle instanceof BottomHandle) {
                            for (int bottom = offsetRange.bottom; dm.isRowValid(bottom); bottom--) {
                                offsetRange.setBottom(bottom - 1);
                            }
                        }
                        // call apply selection change again
                        this.applySelectionChange(newSelection, offsetRange);
                        // apply final selection
                        this.applySelection(offsetRange);

                        // render the grid
                        this.gridControl.redrawSheet();

                        break;
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // if we are in dragging mode, finish the dragged gesture
                if (this.isDragging()) {
                    // This is skipped when a merged-cell adjustment already ended the gesture
                    // during a move.
                    this.finishSelectionGesture();
                }
                break;
        }
    }

    /** The Constant AUTO_SCROLL_DELAY. */
    static private final long AUTO_SCROLL_DELAY = 250;

    /** The last move time. */
    private long lastMoveTime;

    /**
     * Applies the selection to the sheet model.
     *
     * @param selection the selection being applied
     */
    protected void applySelection(CellRange selection) {
        gridControl.getSheetModel().setSelection(selection);
    }

    /**
     * Inits the handles.
     *
     * @param gridControl the grid control
     */
    protected void initHandles(QSCellGridControl gridControl) {
        // The handles are registered with the model as a selection handler. The FX subclass skips
        // this registration.
        this.selectionHandles = new SelectionHandles(gridControl);
        gridControl.getSheetModel().addListener(this.selectionHandles);
    }

    /**
     * Returns true if we are in the midst of dragging gesture.
     *
     * @return true, if is dragging
     */
    public final boolean isDragging() {
        // activeHandle is set only by a press on a handle and cleared only by
        // finishSelectionGesture. dragActive from beginDrag is not consulted.
        return this.activeHandle != null;
    }

    /**
     * We are over any handle if we are over left, right, top or bottom
     * handle.
     *
     * @param originX the origin x-coordinate
     * @param originY the origin y-coordinate
     * @return true if we are over any handle
     */
    public final boolean isOverAnyHandle(float originX, float originY) {
        return this.hitsTopHandle(originX, originY) || this.hitsBottomHandle(originX, originY) || this.hitsLeftHandle(originX, originY) || this.hitsRightHandle(originX, originY);
    }

    /**
     * Gets the vertical scroll of the host.
     *
     * @return the scroll y
     */
    public final int getScrollY() {
        return this.scrollHost.getScrollY();
    }

    /**
     * Finish selection gesture.
     */
    protected void finishSelectionGesture() {
        CellRange currentSelection = this.getSelection();

        // anchorSelection must already be set. It is assigned on a press over a handle, the only
        // touch path that makes activeHandle non-null.
        if (!this.anchorSelection.equals(currentSelection)) {
            // The mode is written only when the range changed. Modes 4 and 3 are written back
            // unchanged, and any other mode becomes 2.
            if (this.gridControl.getSheetModel().selectionMode == 4) {
                this.gridControl.getSheetModel().setSelectionMode(4);
            } else if (this.gridControl.getSheetModel().selectionMode == 3) {
                this.gridControl.getSheetModel().setSelectionMode(3);
            } else {
                this.gridControl.getSheetModel().setSelectionMode(2);
            }
        }

        // From here on isDragging returns false.
        this.activeHandle = null;
    }

    /**
     * Updates the handles
     *
     * @param newSelection The current selection.
     */
    public void updateHandles(CellRange newSelection) {
        this.selectionHandles.setRange(newSelection);
    }

    /**
     * Checks if an inline view exists and is not visible.
     *
     * @return true, if the inline view exists and is not visible
     */
    public boolean isInlineEditorShown() {
        QSInlineView inlineView = this.gridControl.getSheetGridControl().getInlineControl().inlineEditor;
        // Returns true only when the inline view exists and is not VISIBLE, and false when there
        // is no inline view.
        if (inlineView != null && inlineView.getVisibility() != View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Refresh selection.
     */
    public final void refreshSelection() {
        // The handles get a copy, not the model's instance.
        updateHandles(new CellRange(this.gridControl.getSheetModel().selection));
    }

    /**
     * Invalidates the selection view.
     */
    public final void invalidateSelectionView() {
        // This only sets the flag; nothing is redrawn here.
        this.selectionView.invalidated = true;
    }

    @Override
    public final void beginDrag() {
        this.dragActive = true;
    }
}
