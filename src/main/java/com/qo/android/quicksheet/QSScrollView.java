package com.qo.android.quicksheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view that the cell grid scrolls: it keeps the grid control that holds its scroll offsets. */
public class QSScrollView extends View {

    public QSCellGridControl cellGrid;

    public QSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
