package com.qo.android.am.pdflib.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Something picked on a page that takes the view's touches first: an annotation (AnnotSelector) or
 * a point (PointSelector). state: 1 a touch missed it, 3 active, 4 cancelled; bit 2 means moves are
 * taken.
 */
public abstract class ObjectSelector
{
    RenderView rv;
    int state;
    int moveThreshold = 5;

    protected ObjectSelector(RenderView rv)
    {
        this.rv = rv;
    }

    public void cancel(boolean all)
    {
        state = 4;
    }

    /**
     * The largest device point of the current page.
     */
    Point calcMaxPoint()
    {
        RenderState rs = rv.getRenderState();
        com.qo.android.am.pdflib.render.XYRect r = rs.rc.getDevRect(rs.pageNum);
        return new Point(r.width - 1, r.height - 1);
    }

    boolean isPinchZoomEvent(MotionEvent event)
    {
        return event.getPointerCount() > 1;
    }

    /**
     * True when the point moved more than moveThreshold pixels on either axis.
     */
    boolean isNewPoint(float x0, float y0, float x1, float y1)
    {
        return Math.abs(x1 - x0) > moveThreshold || Math.abs(y1 - y0) > moveThreshold;
    }

    public boolean allowLongPressEvents()
    {
        return true;
    }

    public void draw(Canvas canvas)
    {
    }

    public void drawHandles(Canvas canvas)
    {
    }

    public int getSoftKeyboardSize()
    {
        return 0;
    }

    public boolean isEditing()
    {
        return false;
    }

    public abstract boolean isEmpty();

    protected void onConfigurationChanged(Configuration newConfig)
    {
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    public void refresh()
    {
    }

    public abstract int type();
}
