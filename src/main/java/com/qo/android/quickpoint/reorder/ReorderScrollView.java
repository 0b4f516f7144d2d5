package com.qo.android.quickpoint.reorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroller of the slide sorter. While a slide is dragged it leaves the touches to the sorter;
 * while a move is being committed (scrollLocked) no new drag starts.
 */
public class ReorderScrollView extends ScrollView {

    public boolean scrollLocked;

    public ReorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getChildCount() > 0 && ((ReorderView) getChildAt(0)).dragging) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
