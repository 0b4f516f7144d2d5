/*
 * Selects one point on the current page of a RenderView by touch and reports it to a listener when
 * the finger lifts. A point given at construction is kept. Otherwise the first ACTION_DOWN turns
 * the touch into a page point.
 */
package com.qo.android.am.pdflib.app;

import android.graphics.Point;
import android.view.MotionEvent;

public class PointSelector extends ObjectSelector {
    private Point point;
    private OnPointSelectedListener listener;

    /*
     * NOTE: point must be null if no screen point is selected.
     */
    PointSelector(RenderView rv, Point point, OnPointSelectedListener listener) {
        super(rv);
        this.point = point;
        this.listener = listener;
    }

    Point getPoint() {
        return point;
    }

    public boolean isEmpty() {
        return point == null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (point == null) {
                point = rv.getPagePoint(rv.getRenderState().pageNum, event);
                // A new point gives state 3, whose 2 bit makes onTouchEvent return true; state 4
                // lacks that bit, so the event is reported as not handled.
                state = 3;
            } else {
                state = 4;
            }
        }

        else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                // Fires on every ACTION_UP, including one whose preceding down took no new point.
                listener.onPointSelected(this);
            }
        }

        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            state = 4;
        }

        return (state & 2) != 0;
    }

    public int type() {
        return 1;
    }

    /**
     * Told when a PointSelector has its point.
     */
    public interface OnPointSelectedListener
    {
        void onPointSelected(PointSelector selector);
    }
}
