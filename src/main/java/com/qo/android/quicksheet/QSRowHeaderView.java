package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.Canvas;

import unnamed.BaseHeaderView;
import unnamed.HeaderControl;

public class QSRowHeaderView extends BaseHeaderView
{

    public QSRowHeaderView(Context context, HeaderControl ctrl) {
        super(context, ctrl);
    }

    @Override
    public final void drawHeader(Canvas canvas) {
        // bottom holds the header width and serves as the x extent; right holds the height and
        // ends the loop.
        final int bottom = control.getHeaderWidth();
        final int right = control.getHeaderHeight();

        int startRow = control.getFirstVisibleRow(control.getScrollY());
        int yPosition = 0;
        int yPositionTwo = 0;
        String name = null;
        // endRow is rowCount, one past the last index, so the loop draws the closing line under
        // the last row and then stops at the row == endRow check before drawing any label.
        final int endRow = control.getSheet().getRowCount();

        canvas.drawRect(0, 0, bottom, right, getBackgroundPaint());
        canvas.drawLine(bottom - 1, 0, bottom - 1, right, getLinePaint());
        for (int row = startRow; true; row++) {
            yPosition = control.getRowTop(row) - control.getScrollY() + 0;
            yPositionTwo = control.getRowTop(row + 1) - control.getScrollY() + 0;
            if (yPosition >= right || row > endRow) {
                break;
            }

            // Rows below the split are shifted by the split gap
            if (control.isSplit()) {
                final int splitRow = control.getSplitRow();
                final int splitRowGap = control.getSplitGap();
                // Example: with splitRow 5 and gap 4, row 5 keeps its top but its bottom moves
                // down 4, so the gap falls inside row 5; row 6 and later shift by 4. A split row
                // of -1 shifts nothing.
                if (splitRow != -1 && row > splitRow) {
                    yPosition += splitRowGap;
                }

                if (splitRow != -1 && row >= splitRow) {
                    yPositionTwo += splitRowGap;
                }
            }

            // The separator is drawn one pixel above the row top.
            canvas.drawLine(0, yPosition - 1, bottom - 1, yPosition - 1, getLinePaint());
            if (control.getSheet().isMarkedRow(row)) {
                canvas.drawLine(0, yPosition, bottom - 1, yPosition, markPaint);
            }

            if (row == endRow) {
                break;
            }
            // Rows 2 pixels tall or less get no fill and no label.
            if (yPositionTwo - yPosition > 2) {

                if (control.hasRangeSelection()) {
                    if (control.getSelection().containsRow(row)) {
                        fillRowRect(canvas, bottom, yPosition, yPositionTwo);
                    }
                } else {
                    final boolean rowSelected = control.isRowSelected(row);
                    if (rowSelected) {
                        fillRowRect(canvas, bottom, yPosition, yPositionTwo);
                    }
                }

                name = control.getRowLabel(row);
                final float width = getTextPaint(row).measureText(name);
                // Example: a width of 40 and a label 12 wide give startX 14, centring the label.
                final int startX = (int) ((bottom - width) / 2);
                final float lhh = control.getLabelHeight();
                final float th = getTextPaint(row).descent() - getTextPaint(row).ascent();

                // Example: a label height of 20 and a text height of 14 give startY 3; with a row
                // bottom of 100 and a descent of 3, the baseline is 100 - 3 - 3 = 94.
                int startY = (int) ((lhh - th) / 2);

                canvas.save();
                // The clip sits one pixel inside the row, so a tall label cannot paint over the
                // separators; restore removes it.
                canvas.clipRect(0, yPosition + 1, bottom, yPositionTwo - 1);
                canvas.drawText(name, startX, yPositionTwo - startY - getTextPaint(row).descent(), getTextPaint(row));
                canvas.restore();
            }
        }
    }

    private void fillRowRect(Canvas canvas, final int bottom, int yPosition, int yPositionTwo) {
        // Stops one pixel short on the right and bottom, so the border and the next separator stay
        // visible.
        canvas.drawRect(0, yPosition, bottom - 1, yPositionTwo - 1, getSelectionPaint());
    }

    @Override
    protected final boolean hasMarkedNeighbour(final int pos) {

        // A row counts as next to a mark when the row above or below it is marked.
        return (control.getSheet().isMarkedRow(pos + 1) || control.getSheet().isMarkedRow(pos - 1));
    }
}
