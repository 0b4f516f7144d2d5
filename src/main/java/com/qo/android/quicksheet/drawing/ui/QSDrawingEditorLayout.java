/*
 * Draws the frame of a selected drawing over the sheet and turns touches on it into a move or a
 * resize. It starts hidden (GONE). Bounds and touches share one cell-area coordinate space,
 * shifted from the view's own by the header offsets from setDrawingPosition. A down on the corner
 * handle starts a resize, and a down inside the bounds starts a move. Each move recomputes the
 * bounds from the state saved at the down. On release the control commits the change. Renderers
 * hear when a drag begins and ends, and handlers refresh afterwards. Touches are ignored until
 * setEditorControl has been called.
 */
package com.qo.android.quicksheet.drawing.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;
import com.qo.android.quicksheet.selection.base.QSSelectionControl;

import java.util.ArrayList;
import java.util.List;

import unnamed.SelectionHandler;
import unnamed.SelectionRenderer;

/**
 * The drawing editor over the sheet: it outlines the selected picture or chart with a resize
 * handle at its bottom-right corner. Dragging the drawing moves it (the sheet scrolls when its
 * corner nears an edge; on release it is kept on the sheet and snapped), dragging the handle
 * resizes it; both are committed on release.
 */
public class QSDrawingEditorLayout extends View implements IDrawingEditorLayout {

    /**
     * Handle size in pixels. It is drawn as a 24-pixel square centred on the bottom-right corner,
     * but a touch counts as on it up to 24 pixels away on each axis, so the hit area is twice the
     * drawn square.
     */
    private static final int HANDLE = 24;
    private final List<SelectionRenderer> renderers = new ArrayList<>();
    private final List<SelectionHandler> handlers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private QSDrawingEditorControl control;
    /** The drawing's place in the cell area. */
    private final Rect bounds = new Rect();
    /** Where the cell area starts in this view: below the column header, right of the row header. */
    private int offsetTop;
    private int offsetLeft;
    private float downX;
    private float downY;
    private final Rect start = new Rect();
    private boolean resizing;
    private boolean dragging;

    public QSDrawingEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFF1E5EBE);
    }

    @Override
    public void addListener(SelectionRenderer listener) {
        renderers.add(listener);
    }

    @Override
    public void setEditorListener(SelectionHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void setEditorControl(QSDrawingEditorControl control) {
        this.control = control;
    }

    @Override
    public void setDrawingBounds(int top, int left, int height, int width) {
        // The arguments come as top, left, height, width, and Rect wants left, top, right, bottom:
        // (10, 20, 100, 50) gives right 70 and bottom 110.
        bounds.set(left, top, left + width, top + height);
    }

    /** The cell area's offset: callers give the column header's height first, then the row header's width. */
    @Override
    public void setDrawingPosition(int top, int left) {
        offsetTop = top;
        offsetLeft = left;
    }

    /**
     * Hands out a copy, so callers cannot move the editor's frame through the returned rectangle.
     */
    public Rect getDrawingBounds() {
        return new Rect(bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The bounds are in cell-area coordinates, so the canvas is shifted by the header offsets
        // before the frame and handle are drawn.
        canvas.translate(offsetLeft, offsetTop);
        canvas.drawRect(bounds, paint);
        canvas.drawRect(bounds.right - HANDLE / 2f, bounds.bottom - HANDLE / 2f, bounds.right + HANDLE / 2f,
                bounds.bottom + HANDLE / 2f, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (control == null) {
            return false;
        }
        // Touch points are shifted into the same cell-area space as bounds, so the hit tests below
        // compare like with like.
        float x = event.getX() - offsetLeft;
        float y = event.getY() - offsetTop;
        switch (event.getActionMasked()) {
            // Extra fingers are consumed but do nothing, so only the first pointer drives the
            // gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            case MotionEvent.ACTION_DOWN:
                // The handle is tested first, so a touch near the corner resizes even when it also
                // lies inside the drawing. With right 200 and bottom 150, a touch at (190, 140) is
                // within 24 on both axes and resizes.
                resizing = Math.abs(x - bounds.right) <= HANDLE && Math.abs(y - bounds.bottom) <= HANDLE;
                dragging = !resizing && bounds.contains((int) x, (int) y);
                // A down outside both the handle and the drawing ends editing and returns false,
                // so the touch goes on to the views beneath.
                if (!resizing && !dragging) {
                    control.stopEditing();
                    return false;
                }
                downX = x;
                downY = y;
                // The bounds at the down are saved, and each move measures its total offset from
                // them, so rounding does not build up over many moves.
                start.set(bounds);
                for (SelectionRenderer r : renderers) {
                    r.beginDrag();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(x - downX);
                int dy = Math.round(y - downY);
                if (resizing) {
                    // A resize keeps the top-left corner fixed and holds each side at HANDLE or
                    // more: a 100-pixel width dragged by dx -90 gives max(24, 10) = 24.
                    setDrawingBounds(start.top, start.left, Math.max(HANDLE, start.height() + dy),
                            Math.max(HANDLE, start.width() + dx));
                } else if (dragging) {
                    setDrawingBounds(start.top + dy, start.left + dx, start.height(), start.width());
                    // While moving, the control's drawing follows the frame on every move, and
                    // dragDrawing gets the total offset from the down point, not the step since
                    // the last move.
                    control.drawing.setBounds(bounds.top, bounds.left, bounds.height(), bounds.width());
                    control.dragDrawing(dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (resizing) {
                    control.commitResize(bounds.width(), bounds.height());
                } else if (dragging) {
                    // For a move, the position is snapped before the move is committed.
                    // snapDrawing takes top then left, while commitMove takes left then top.
                    control.snapDrawing(bounds.top, bounds.left);
                    control.commitMove(bounds.left, bounds.top);
                }
                finishDrag();
                return true;
            // Cancel and any other action end the gesture without committing, and the frame stays
            // where the last move put it.
            default:
                finishDrag();
                return true;
        }
    }

    private void finishDrag() {
        resizing = false;
        dragging = false;
        for (SelectionRenderer r : renderers) {
            r.endDrag();
        }
        // Only handlers of these two types are refreshed here; any other registered handler is
        // left alone.
        for (SelectionHandler h : handlers) {
            if (h instanceof QSSelectionControl) {
                ((QSSelectionControl) h).refreshSelection();
            } else if (h instanceof QSSheetGridControl) {
                ((QSSheetGridControl) h).refreshGrid();
            }
        }
    }
}
