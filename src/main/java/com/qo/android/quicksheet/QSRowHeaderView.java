/*
 * Draws the row header strip: a background and right edge, then for each row from the first
 * visible one a top border, an optional mark line, a selection fill and a centred label. Row edges
 * come from the header control, shifted up by the scroll offset and, below a split, down by the
 * split gap. The loop goes one past the last row so that the last row's bottom border is drawn.
 */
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
        // The header width serves as the x extent; the header height ends the loop.
        final int headerWidth = control.getHeaderWidth();
        final int headerHeight = control.getHeaderHeight();

        // Starts at the first row visible at the current vertical scroll.
        int startRow = control.getFirstVisibleRow(control.getScrollY());
        int rowTop = 0;
        int rowBottom = 0;
        String name = null;
        // endRow is the row count, one past the last index. That row gets only its top border,
        // which closes the last real row, and then the loop stops.
        final int endRow = control.getSheet().getRowCount();

        canvas.drawRect(0, 0, headerWidth, headerHeight, getBackgroundPaint());
        canvas.drawLine(headerWidth - 1, 0, headerWidth - 1, headerHeight, getLinePaint());
        for (int row = startRow; true; row++) {
            rowTop = control.getRowTop(row) - control.getScrollY() + 0;
            // Both edges are in view coordinates; a row top of 300 with scrollY 280 gives 20.
            rowBottom = control.getRowTop(row + 1) - control.getScrollY() + 0;
            if (rowTop >= headerHeight || row > endRow) {
                break;
            }

            // Rows below the split are shifted by the split gap
            if (control.isSplit()) {
                final int splitRow = control.getSplitRow();
                final int splitRowGap = control.getSplitGap();
                // With split row 5 and gap 4, row 5 keeps its top but its bottom moves 4 down, so
                // it grows by the gap. Row 6 and later rows move 4 down entirely.
                if (splitRow != -1 && row > splitRow) {
                    rowTop += splitRowGap;
                }

                if (splitRow != -1 && row >= splitRow) {
                    rowBottom += splitRowGap;
                }
            }

            // The border sits one pixel above the row top.
            canvas.drawLine(0, rowTop - 1, headerWidth - 1, rowTop - 1, getLinePaint());
            if (control.getSheet().isMarkedRow(row)) {
                canvas.drawLine(0, rowTop, headerWidth - 1, rowTop, markPaint);
            }

            if (row == endRow) {
                break;
            }
            // Rows 2 pixels tall or less get no fill and no label.
            if (rowBottom - rowTop > 2) {

                // With a range selection, the fill follows the range's rows; otherwise the
                // control's row-selected test decides.
                if (control.hasRangeSelection()) {
                    if (control.getSelection().containsRow(row)) {
                        fillRowRect(canvas, headerWidth, rowTop, rowBottom);
                    }
                } else {
                    final boolean rowSelected = control.isRowSelected(row);
                    if (rowSelected) {
                        fillRowRect(canvas, headerWidth, rowTop, rowBottom);
                    }
                }

                name = control.getRowLabel(row);
                final float width = getTextPaint(row).measureText(name);
                // Centres the label horizontally; a header 40 wide with text 10 wide starts it at
                // 15.
                final int startX = (int) ((headerWidth - width) / 2);
                final float lhh = control.getLabelHeight();
                final float th = getTextPaint(row).descent() - getTextPaint(row).ascent();

                // Example: a label height of 20 and a text height of 14 give startY 3; with a row
                // bottom of 100 and a descent of 3, the baseline is 100 - 3 - 3 = 94.
                int startY = (int) ((lhh - th) / 2);

                canvas.save();
                // Clips to inside the row's borders, so a label taller than the row does not draw
                // over its neighbours.
                canvas.clipRect(0, rowTop + 1, headerWidth, rowBottom - 1);
                canvas.drawText(name, startX, rowBottom - startY - getTextPaint(row).descent(), getTextPaint(row));
                canvas.restore();
            }
        }
    }

    private void fillRowRect(Canvas canvas, final int headerWidth, int rowTop, int rowBottom) {
        canvas.drawRect(0, rowTop, headerWidth - 1, rowBottom - 1, getSelectionPaint());
    }

    @Override
    protected final boolean hasMarkedNeighbour(final int pos) {

        // A row counts as having a marked neighbour when the row above or the row below is marked.
        return (control.getSheet().isMarkedRow(pos + 1) || control.getSheet().isMarkedRow(pos - 1));
    }
}
