package com.qo.android.quickpoint.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class QPInsertSlideDlg$CustomTable
    extends TableLayout
{
    private QPInsertSlideDlg dialog;

    public QPInsertSlideDlg$CustomTable(QPInsertSlideDlg qpInsertSlideDlg, Context context)
    {
        super(context);
        dialog = qpInsertSlideDlg;
    }

    public QPInsertSlideDlg$CustomTable(QPInsertSlideDlg qpInsertSlideDlg, Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dialog = qpInsertSlideDlg;
    }

    /**
     * Re-measures each child with the table's own specs. The width is the widest child's width and
     * the height is the sum, e.g. children of 40, 100 and 100 give 240.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, getChildAt(i).getMeasuredWidth());
            height += getChildAt(i).getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

}
