package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.Canvas;

import unnamed.HeaderControl;
import unnamed.HeaderView;

/**
 * Column header strip drawn to the right of the row header width.
 */
public class QSColumnHeaderView extends HeaderView
{
    public QSColumnHeaderView(Context context, HeaderControl headercontrol)
    {
        super(context, headercontrol);
    }

    /**
     * Fills from the column's left edge (never left of the row header) to one pixel before its
     * right edge, leaving the top and bottom border lines clear.
     */
    private void drawHighlight(Canvas canvas, int i, int j, int k, int i1)
    {
        canvas.drawRect(Math.max(k, j), 1F, i1 - 1, i - 1, getHighlightPaint());
    }

    @Override
    public final void onDraw(Canvas canvas)
    {        
        int i = control.getWidth();
        int j = control.getHeight();
        int k = control.getIndexAt(control.getScroll());
        int l = control.getRange().lastIndex;
        canvas.drawRect(0.0F, 0.0F, i, j, getBackgroundPaint());
        int i1 = control.getRowHeaderWidth();
        canvas.drawLine(0.0F, 0.0F, i, 0.0F, getLinePaint());
        canvas.drawLine(0.0F, j - 1, i, j - 1, getLinePaint());
        canvas.drawLine(i1 - 1, 0.0F, i1 - 1, j - 1, getLinePaint());
        // Left x of column k in view coordinates: position 300, scroll 280 and row header 40 give
        // 60.
        int j1 = (control.getPosition(k) - control.getScroll()) + control.getRowHeaderWidth();
        do
        {
            int k1 = (control.getPosition(k + 1) - control.getScroll()) + control.getRowHeaderWidth();
            if (j1 >= i || k > l)
            {
                break;
            }
            if (control.hasFrozen())
            {
                int l1 = control.getFrozenIndex();
                int i3 = control.getFrozenSize();
                // From the frozen index on, right edges are shifted by the frozen size. Because j1
                // takes the previous k1, only the first column drawn at or after that index is
                // widened.
                if (l1 != -1 && k >= l1)
                {
                    k1 += i3;
                }
            }
            // The grid line is never placed left of the row header edge.
            int j2 = Math.max(j1 - 1, control.getRowHeaderWidth() - 1);
            canvas.drawLine(j2, 0.0F, j2, j - 1, getLinePaint());
            if (control.getRange().isSeparator(k))
            {
                canvas.drawLine(j2 + 1, 0.0F, j2 + 1, j - 1, separatorPaint);
            }
            // The column at the last index gets only its left line; no highlight or title is drawn
            // for it.
            if (k == l)
            {
                break;
            }
            // Columns 2 pixels wide or narrower still get their line but no highlight or title.
            if (k1 - j1 <= 2)
            {
                k++;
                j1 = k1;
                continue;
            }
            // With a filter, highlighting follows only the filtered indexes, and isHighlighted is
            // ignored.
            if (control.hasFilter())
            {
                if (control.getFilter().isFilteredIndex(k))
                {
                    drawHighlight(canvas, j, control.getRowHeaderWidth(), j1, k1);
                }
            }
            else if (control.isHighlighted(k))
            {
                drawHighlight(canvas, j, control.getRowHeaderWidth(), j1, k1);
            }
            int k2 = control.getRowHeaderWidth();
            String s = control.getColumnTitle(k);
            // Centers the title: column width 80 and text width 30 give offset 25.
            int l2 = (int)((((k1 - j1) - getTextPaint(k).measureText(s)) / 2.0F));
            // Baseline that centers the text vertically: height 24, ascent -9 and descent 3 give 6
            // + 9 = 15.
            int i3 = (int)(((j - (getTextPaint(k).descent() - getTextPaint(k).ascent())) / 2.0F) - getTextPaint(k).ascent());
            canvas.save();
            // Clips the title to the column and never over the row header, so long titles are cut
            // off.
            canvas.clipRect(Math.max(k2, j1 + 1), 0, Math.max(k2, k1 - 1), j - 1);
            canvas.drawText(s, j1 + l2, i3, getTextPaint(k));
            canvas.restore();
            k++;
            j1 = k1;
        } while (true);
    }

    @Override
    protected final boolean isSeparatorAt(int i)
    {
        // True when a neighbour on either side is a separator; index i itself is not checked.
        return control.getRange().isSeparator(i + 1) || control.getRange().isSeparator(i - 1);
    }
}
