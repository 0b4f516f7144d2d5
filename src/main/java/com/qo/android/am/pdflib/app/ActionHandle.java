/*
 * Represents one grab point on a selected annotation: a corner, an edge midpoint or the center of
 * its rectangle, plus what a drag on it does. calcPoint turns the annotation rectangle into
 * devPoint, which distance uses for hit testing and draw maps to the screen through RenderView. A
 * handle with a bitmap draws it centered on the point and pushed outward by QO_OFFSET. A handle
 * without one draws an outlined circle sized by getScreenRadius. updatePoint must be called after
 * the rectangle changes so devPoint follows it.
 */
package com.qo.android.am.pdflib.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;

import com.qo.android.am.pdflib.render.XYRect;

class ActionHandle
{
    /**
     * Position codes pick the point calcPoint returns; 1 to 8 are the corners and edge midpoints,
     * which AnnotDecorator relies on when it creates resize handles in a loop from 1 to 8.
     */
    protected static final int POS_NONE = -1;

    protected static final int POS_MIDDLE_CENTER = 0;

    protected static final int POS_X1Y1 = 1;

    protected static final int POS_X2Y2 = 2;

    protected static final int POS_X2Y1 = 3;

    protected static final int POS_X1Y2 = 4;

    protected static final int POS_Y1 = 5;

    protected static final int POS_Y2 = 6;

    protected static final int POS_X1 = 7;

    protected static final int POS_X2 = 8;

    /**
     * Action codes tell the decorators what a drag or tap on this handle does;
     * AnnotDecorator.updateRect leaves the rectangle alone for ACTION_NONE and ACTION_DELETE.
     */
    protected static final int ACTION_NONE = 0;

    protected static final int ACTION_RESIZE = 1;

    protected static final int ACTION_MOVE = 2;

    protected static final int ACTION_DELETE = 3;

    /**
     * Divisor of the screen DPI, not a pixel radius: at 240 dpi a circle handle's radius is capped
     * at 240 / 24 = 10 pixels.
     */
    private static final int SELECTION_HANDLE_RADIUS = 24;

    protected RenderView rv;

    protected Bitmap bitmap;

    protected int position;

    protected int action;

    protected Point devPoint;

    protected int startColor;

    protected int endColor;

    protected int borderColor;

    /**
     * Screen pixels by which offsetScreenPoint shifts bitmap handles outward and by which
     * AnnotDecorator.draw grows the selection frame.
     */
    protected static final int QO_OFFSET = 4;

    final AnnotSelector selector;

    ActionHandle(AnnotSelector selector, RenderView rv, int position, int action, XYRect annotRect, Bitmap bitmap)
    {
        this.selector = selector;
        this.rv = rv;
        this.position = position;
        this.action = action;
        this.bitmap = bitmap;
        devPoint = calcPoint(annotRect);
        assignColors();
    }

    void assignColors()
    {
        borderColor = 0;
        endColor = 0;
        startColor = 0;
    }

    /**
     * Right and bottom points use x + width - 1, the last unit inside the rectangle; e.g. x=10,
     * width=40 gives 49 on the right and 30 in the middle. POS_NONE and any code outside 0 to 8
     * return null.
     */
    protected Point calcPoint(XYRect annotRect)
    {
        Point pt = null;

        switch (position)
        {
        case POS_MIDDLE_CENTER:
            pt = new Point(annotRect.x + annotRect.width / 2, annotRect.y + annotRect.height / 2);
            break;

        case POS_X1Y1:
            pt = new Point(annotRect.x, annotRect.y);
            break;

        case POS_X2Y2:
            pt = new Point(annotRect.x + annotRect.width - 1, annotRect.y + annotRect.height - 1);
            break;

        case POS_X2Y1:
            pt = new Point(annotRect.x + annotRect.width - 1, annotRect.y);
            break;

        case POS_X1Y2:
            pt = new Point(annotRect.x, annotRect.y + annotRect.height - 1);
            break;

        case POS_Y1:
            pt = new Point(annotRect.x + annotRect.width / 2, annotRect.y);
            break;

        case POS_Y2:
            pt = new Point(annotRect.x + annotRect.width / 2, annotRect.y + annotRect.height - 1);
            break;

        case POS_X1:
            pt = new Point(annotRect.x, annotRect.y + annotRect.height / 2);
            break;

        case POS_X2:
            pt = new Point(annotRect.x + annotRect.width - 1, annotRect.y + annotRect.height / 2);
            break;
        default:
            break;
        }

        return pt;
    }

    /**
     * Euclidean distance in device units, truncated to int; e.g. dx=3, dy=4 gives 5.
     */
    protected int distance(int x, int y)
    {
        int dx = devPoint.x - x;
        int dy = devPoint.y - y;

        int dis = (int) Math.sqrt(dx * dx + dy * dy);

        return dis;
    }

    /**
     * Bitmap handles ignore annotScrRect and considerWidth; a middle-center handle without a
     * bitmap draws nothing.
     */
    void draw(Canvas canvas, Rect annotScrRect, boolean considerWidth)
    {
        if (bitmap != null)
        {
            Paint p = new Paint();
            int offsetX = bitmap.getWidth() / 2;
            int offsetY = bitmap.getHeight() / 2;
            Point spt = rv.getScreenPoint(rv.getRenderState().pageNum, devPoint.x, devPoint.y);
            // Only bitmap handles get the outward shift; circles sit exactly on the point.
            offsetScreenPoint(spt);
            canvas.drawBitmap(bitmap, spt.x - offsetX, spt.y - offsetY, p);
        }
        else if (position != POS_MIDDLE_CENTER)
        {
            int radius = getScreenRadius(annotScrRect, considerWidth);
            // The stroke is a fifth of the radius but at least 2 px; e.g. radius 10 gives 2,
            // radius 20 gives 4.
            float strokeWidth = Math.max(2.0f, radius / 5.0f);

            final Paint fillPaint = new Paint();
            fillPaint.setStyle(Style.FILL);
            fillPaint.setColor(endColor);
            fillPaint.setAntiAlias(true);

            final Paint strokePaint = new Paint();
            strokePaint.setColor(borderColor);
            strokePaint.setStyle(Style.STROKE);
            strokePaint.setShadowLayer(strokeWidth, 0, strokeWidth, Color.GRAY);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setAntiAlias(true);

            Point spt = rv.getScreenPoint(rv.getRenderState().pageNum, devPoint.x, devPoint.y);

            fillPaint.setShader(null);
            // The outline circle is enlarged by half the stroke width so the ring lies wholly
            // outside the filled disc, from radius to radius + strokeWidth, and the fill drawn
            // next does not cover it.
            canvas.drawCircle(spt.x, spt.y, radius + strokeWidth / 2, strokePaint);
            canvas.drawCircle(spt.x, spt.y, radius, fillPaint);
        }
    }

    int getAction()
    {
        return action;
    }

    /**
     * Converts the screen radius back to page units by mapping a radius-by-radius box through
     * getPageRect; AnnotDecorator.calcMaxRadius uses this for hit tolerance.
     */
    protected int getDevRadius(XYRect annotRect, boolean considerWidth)
    {
        int pageNum = rv.getRenderState().pageNum;
        Rect annotScrRect = rv.getScreenRect(pageNum, annotRect);
        int radius = getScreenRadius(annotScrRect, considerWidth);
        XYRect xyr = new XYRect(0, 0, radius, radius);
        Rect r = rv.getPageRect(pageNum, xyr);
        return r.width();
    }

    int getPosition()
    {
        return position;
    }

    /**
     * Bitmap handles use half the bitmap's larger side. Otherwise the radius is the smaller of
     * screenDPI/24 and a quarter of the rectangle's shorter side (considerWidth) or longer side,
     * never below 1; e.g. 240 dpi and a 30 by 200 px rectangle with considerWidth gives min(10, 7)
     * = 7. Math.abs lets inverted rectangles with negative width or height work too.
     */
    protected int getScreenRadius(Rect annotScrRect, boolean considerWidth)
    {
        int radius;

        if (bitmap != null)
        {
            radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2;
        }
        else
        {
            int screenDPI = rv.getScreenDPI();
            int w1 = screenDPI / SELECTION_HANDLE_RADIUS;

            int w2;
            if (considerWidth)
            {
                w2 = Math.min(Math.abs(annotScrRect.width()), Math.abs(annotScrRect.height())) / 4;
            }
            else
            {
                w2 = Math.max(Math.abs(annotScrRect.width()), Math.abs(annotScrRect.height())) / 4;
            }

            radius = Math.min(w1, w2);
            radius = Math.max(1, radius);
        }

        return radius;
    }

    /**
     * Pushes the point QO_OFFSET pixels away from the rectangle along each side the handle
     * touches; middle-center and unknown codes are left unchanged.
     */
    protected void offsetScreenPoint(Point p)
    {
        switch (position)
        {
        case POS_X1:
            p.x -= QO_OFFSET;
            break;
        case POS_X2:
            p.x += QO_OFFSET;
            break;
        case POS_MIDDLE_CENTER:
            break;
        case POS_X1Y1:
            p.x -= QO_OFFSET;
            p.y -= QO_OFFSET;
            break;
        case POS_X2Y2:
            p.x += QO_OFFSET;
            p.y += QO_OFFSET;
            break;
        case POS_X2Y1:
            p.x += QO_OFFSET;
            p.y -= QO_OFFSET;
            break;
        case POS_X1Y2:
            p.x -= QO_OFFSET;
            p.y += QO_OFFSET;
            break;
        case POS_Y1:
            p.y -= QO_OFFSET;
            break;
        case POS_Y2:
            p.y += QO_OFFSET;
            break;
        default:
            break;
        }
    }

    /**
     * Called from the decorators' updateActionHandles after every change to the rectangle.
     */
    void updatePoint(XYRect annotRect)
    {
        devPoint = calcPoint(annotRect);
    }
}
