/*
 * Draws the spreadsheet's column header strip: a background and border lines, then visible columns
 * from the one at the scroll position. Each column gets a divider, an optional separator line, a
 * highlight when filtered or highlighted, and a centered title. Column positions come from the
 * header control in sheet coordinates. They are shifted left by the scroll and right by the row
 * header width, and dividers, highlights and clips are clamped to stay out of the row header.
 */
package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.Canvas;

import unnamed.HeaderControl;
import unnamed.HeaderView;

public class QSColumnHeaderView extends HeaderView
{
    public QSColumnHeaderView(Context context, HeaderControl headerControl)
    {
        super(context, headerControl);
    }

    private void drawHighlight(Canvas canvas, int height, int rowHeaderWidth, int left, int right)
    {
        // Left is clamped to the row header width, so a partly scrolled-out column doesn't paint
        // over the row header.
        canvas.drawRect(Math.max(left, rowHeaderWidth), 1F, right - 1, height - 1, getHighlightPaint());
    }

    @Override
    public final void onDraw(Canvas canvas)
    {        
        int width = control.getWidth();
        int height = control.getHeight();
        // Starts at the column containing the scroll offset, which may be partly off-screen on the
        // left.
        int column = control.getIndexAt(control.getScroll());
        int lastColumn = control.getRange().lastIndex;
        canvas.drawRect(0.0F, 0.0F, width, height, getBackgroundPaint());
        int rowHeaderWidth = control.getRowHeaderWidth();
        canvas.drawLine(0.0F, 0.0F, width, 0.0F, getLinePaint());
        canvas.drawLine(0.0F, height - 1, width, height - 1, getLinePaint());
        canvas.drawLine(rowHeaderWidth - 1, 0.0F, rowHeaderWidth - 1, height - 1, getLinePaint());
        // Left x of the column in view coordinates: position 300, scroll 280 and row header 40 give
        // 60.
        int left = (control.getPosition(column) - control.getScroll()) + control.getRowHeaderWidth();
        do
        {
            int right = (control.getPosition(column + 1) - control.getScroll()) + control.getRowHeaderWidth();
            // Stops once a column starts at or past the view's right edge, or the index passes the
            // last column.
            if (left >= width || column > lastColumn)
            {
                break;
            }
            if (control.hasFrozen())
            {
                int frozenIndex = control.getFrozenIndex();
                int frozenSize = control.getFrozenSize();
                // From the frozen index on, right edges are shifted by the frozen size. Because left
                // takes the previous right, only the first column drawn at or after that index is
                // widened.
                if (frozenIndex != -1 && column >= frozenIndex)
                {
                    right += frozenSize;
                }
            }
            // The divider sits one pixel left of the column. Clamping keeps it on or right of the
            // row-header border line.
            int lineX = Math.max(left - 1, control.getRowHeaderWidth() - 1);
            canvas.drawLine(lineX, 0.0F, lineX, height - 1, getLinePaint());
            if (control.getRange().isSeparator(column))
            {
                canvas.drawLine(lineX + 1, 0.0F, lineX + 1, height - 1, separatorPaint);
            }
            // The last column gets its divider and any separator, but no highlight or title.
            if (column == lastColumn)
            {
                break;
            }
            // Columns 2 px wide or less (e.g. left 100, right 102) get only their divider.
            if (right - left <= 2)
            {
                column++;
                left = right;
                continue;
            }
            if (control.hasFilter())
            {
                if (control.getFilter().isFilteredIndex(column))
                {
                    drawHighlight(canvas, height, control.getRowHeaderWidth(), left, right);
                }
            }
            else if (control.isHighlighted(column))
            {
                drawHighlight(canvas, height, control.getRowHeaderWidth(), left, right);
            }
            int clipMinX = control.getRowHeaderWidth();
            String title = control.getColumnTitle(column);
            // Centers the title horizontally, e.g. an 80-wide column with 20-wide text gives
            // offset 30.
            int titleOffset = (int)((((right - left) - getTextPaint(column).measureText(title)) / 2.0F));
            // Centers the text box vertically: height 30 with ascent -12 and descent 4 gives a
            // 16-tall box and a baseline of (30 - 16) / 2 + 12 = 19.
            int baseline = (int)(((height - (getTextPaint(column).descent() - getTextPaint(column).ascent())) / 2.0F) - getTextPaint(column).ascent());
            canvas.save();
            // The clip keeps long titles inside their column and out of the row header; save and
            // restore undo it for the next column.
            canvas.clipRect(Math.max(clipMinX, left + 1), 0, Math.max(clipMinX, right - 1), height - 1);
            canvas.drawText(title, left + titleOffset, baseline, getTextPaint(column));
            canvas.restore();
            column++;
            left = right;
        } while (true);
    }

    @Override
    protected final boolean isSeparatorAt(int index)
    {
        // True when a neighbour on either side is a separator; the index itself is not checked.
        return control.getRange().isSeparator(index + 1) || control.getRange().isSeparator(index - 1);
    }
}
