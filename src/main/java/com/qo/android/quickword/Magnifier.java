package com.qo.android.quickword;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The magnifier over the page view while a long press holds: a circle above the finger showing
 * the page under it twice as large.
 */
public class Magnifier {

    private static final float RADIUS = 60;
    private final PageControl view;
    private boolean shown;
    private boolean follow;
    private float x;
    private float y;

    Magnifier(PageControl view) {
        this.view = view;
    }

    public void show() {
        shown = true;
        view.invalidate();
    }

    /** Puts the magnifier at the point of the view; follow keeps it with the finger. */
    public void moveTo(float x, float y, boolean follow) {
        this.x = x;
        this.y = y;
        this.follow = follow;
        view.invalidate();
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isFollowing() {
        return follow;
    }

    public void dismiss() {
        shown = false;
        view.invalidate();
    }

    void draw(Canvas canvas) {
        if (!shown) {
            return;
        }
        float cx = view.getScrollX() + x;
        float cy = view.getScrollY() + y - RADIUS * 1.5f;
        Path circle = new Path();
        circle.addCircle(cx, cy, RADIUS, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawColor(Color.WHITE);
        canvas.scale(2, 2, cx, cy);
        canvas.translate(0, -RADIUS * 1.5f);
        view.getLayout().draw(canvas, cy + RADIUS, cy + RADIUS * 2, null, null, false);
        canvas.restore();
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, RADIUS, ring);
    }
}
