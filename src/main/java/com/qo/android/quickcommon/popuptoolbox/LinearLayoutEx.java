/*
 * A LinearLayout that, after each normal layout pass, calls layoutListener.onLayoutChanged when a
 * listener is set, so other code in this package can react once children have their positions.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.LayoutListener;

public class LinearLayoutEx extends LinearLayout {
    LayoutListener layoutListener;

    public LinearLayoutEx(Context context) {
        super(context);
    }

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The default layout runs first, so the listener sees the final child positions.
        super.onLayout(changed, l, t, r, b);
        if (this.layoutListener != null) {
            this.layoutListener.onLayoutChanged();
        }
    }
}
