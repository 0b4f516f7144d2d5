/*
 * Draws a square 8 by 8 grid with the top-left block of rows by columns filled, and turns touches
 * into a table size. Each touch event moves the block to the cell under the finger through
 * setSize, which clamps both values to 1..CELLS and redraws. Only lifting the finger calls the
 * listener, with the final size. Rows and columns start at 1, so at least one cell is always
 * marked.
 */
package com.qo.android.quickword.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A grid of cells to pick a table's size: a touch marks rows by columns from the top left, and
 * lifting the finger picks that size.
 */
public class QWInsertTableLayout extends View {

    public interface OnSizePickedListener {
        void onSizePicked(int rows, int columns);
    }

    /**
     * Cells per side of the grid, and the upper bound for rows and columns; the tab also uses it
     * as its fields' maximum.
     */
    static final int CELLS = 8;
    private int rows = 1;
    private int columns = 1;
    private OnSizePickedListener listener;
    private final Paint paint = new Paint();

    public QWInsertTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizePickedListener(OnSizePickedListener listener) {
        this.listener = listener;
    }

    /** Marks the size, within the grid. */
    public void setSize(int rows, int columns) {
        // Clamping keeps the block on the grid even for touches outside the view: rows 0 becomes
        // 1, and rows 12 becomes 8.
        this.rows = Math.max(1, Math.min(CELLS, rows));
        this.columns = Math.max(1, Math.min(CELLS, columns));
        invalidate();
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cells are square and sized by the shorter side, and the floor of 1 keeps the divisor
        // above zero before layout. In a 400 by 320 view the cell is 40, so a touch at x 95, y 130
        // gives rows 4 (130/40 = 3, plus 1) and columns 3.
        float cell = Math.max(1, Math.min(getWidth(), getHeight()) / (float) CELLS);
        setSize((int) (event.getY() / cell) + 1, (int) (event.getX() / cell) + 1);
        // Down and move events only update the preview; the listener fires once, on lift.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onSizePicked(rows, columns);
        }
        // Returning true claims the gesture, so the view keeps receiving the move and up events
        // that follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / (float) CELLS;
        for (int r = 0; r < CELLS; r++) {
            for (int c = 0; c < CELLS; c++) {
                // The one shared Paint keeps its style and colour between calls, so each cell sets
                // both again: a fill, blue inside the block and white outside, then a gray
                // outline.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(r < rows && c < columns ? 0xFF3366CC : Color.WHITE);
                canvas.drawRect(c * cell, r * cell, (c + 1) * cell, (r + 1) * cell, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawRect(c * cell, r * cell, (c + 1) * cell, (r + 1) * cell, paint);
            }
        }
    }
}
