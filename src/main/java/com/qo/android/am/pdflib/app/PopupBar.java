package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A bar of icon buttons shown in a popup window over a point of the view, its arrow pointing at
 * it. style: bit 1 horizontal, bit 4 flat look.
 */
public class PopupBar
{
    private final PopupWindow window;
    private final PopupBar$PopupBarView view;

    public PopupBar(Context context, int[] buttons, String[] cookies, int style, PopupBar$PopupBarListener listener)
    {
        view = new PopupBar$PopupBarView(this, context, buttons, cookies, style, listener);
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
    }

    /**
     * Shows the bar above (or, when there is no room, below) the point x, y of the anchor view.
     */
    public void show(View anchor, int x, int y)
    {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        boolean below = y - h < 0;
        int left = Math.max(0, Math.min(x - w / 2, anchor.getWidth() - w));
        view.setAnchorPosition(below, x - left);
        int[] origin = new int[2];
        anchor.getLocationInWindow(origin);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, origin[0] + left, origin[1] + (below ? y : y - h));
    }

    View getView()
    {
        return view;
    }

    public boolean isShowing()
    {
        return window.isShowing();
    }

    public boolean isTouchable()
    {
        return window.isTouchable();
    }

    public void dismiss()
    {
        window.dismiss();
    }
}
