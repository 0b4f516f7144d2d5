/*
 * Turns touch gestures on one selected annotation into moves and resizes of it. devRect is the
 * working rectangle. onTouchDown hit-tests the handles and records prevDevPt. onTouchMove clips
 * the point to the page and calls updateRect, which changes devRect for the active handle,
 * repositions the handles and writes the rectangle back with annot.setDevRect. onTouchUp ends the
 * gesture and opens the delete dialog for a delete handle. LineDecorator, StickyNoteDecorator,
 * TextBoxDecorator and StaticDecorator override handle creation, drawing and updates.
 */
package com.qo.android.am.pdflib.app;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.render.XYRect;
import com.qo.android.base.ResourceHelper;

import java.util.ArrayList;

class AnnotDecorator
{
    /**
     * Smallest width and height in device units that resizing and refresh allow, unless twice the
     * border width is larger; see getMinRectSize.
     */
    protected static final int RECT_MIN_DIM = 20;

    protected PdfAnnot annot;

    protected RenderView rv;

    /**
     * Working rectangle in device units; width or height may be negative (LineDecorator produces
     * such rectangles), which contains and StickyNoteDecorator.updateRect account for.
     */
    protected XYRect devRect;

    /**
     * Largest valid device point on the page; clipping and resizing keep coordinates within 0 to
     * maxDevPt on each axis.
     */
    protected Point maxDevPt;

    /**
     * Device point of the last processed touch; hitTest sets it when the touch lies near the
     * rectangle and updateRect advances it, so moves apply only the delta since the previous
     * event.
     */
    protected Point prevDevPt;

    protected ArrayList handles;

    protected boolean useGraphicHandles;

    /**
     * Handle grabbed by the current gesture, or null when no gesture is active.
     */
    protected ActionHandle activeHandle;

    final AnnotSelector selector;

    AnnotDecorator(AnnotSelector selector, RenderView rv, PdfAnnot annot)
    {
        this.selector = selector;

        this.annot = annot;
        this.rv = rv;

        useGraphicHandles = true;
        useGraphicHandles = false;

        devRect = new XYRect(annot.getDevRect());

        maxDevPt = selector.calcMaxPoint();

        // Runs after devRect is assigned because every handle is placed from it.
        handles = createActionHandles();

        activeHandle = null;
    }

    /**
     * Largest handle radius in device units, computed with considerWidth false so it follows the
     * rectangle's longer side; hitTest doubles it for its touch tolerance.
     */
    protected int calcMaxRadius()
    {
        int maxRadius = 0;
        for (Object o : handles)
        {
            ActionHandle ph = (ActionHandle) o;
            int radius = ph.getDevRadius(devRect, false);
            maxRadius = (maxRadius < radius) ? radius : maxRadius;
        }

        return maxRadius;
    }

    protected void cancel()
    {
    }

    /**
     * Clamps a touch point into 0 to maxDevPt on each axis; e.g. (-5, 900) with maxDevPt (600,
     * 800) becomes (0, 800).
     */
    protected void clipToPage(Point devPt)
    {
        if (devPt.x < 0)
        {
            devPt.x = 0;
        }
        if (devPt.y < 0)
        {
            devPt.y = 0;
        }
        if (devPt.x > maxDevPt.x)
        {
            devPt.x = maxDevPt.x;
        }
        if (devPt.y > maxDevPt.y)
        {
            devPt.y = maxDevPt.y;
        }
    }

    /**
     * Moves a rectangle back onto the page without resizing it; past the far edge its last unit is
     * placed on maxDevPt, e.g. width 50 and maxDevPt.x 600 give x = 551.
     */
    protected void clipToPage(XYRect rc)
    {
        if (rc.x < 0)
        {
            rc.x = 0;
        }
        if (rc.y < 0)
        {
            rc.y = 0;
        }
        if (rc.x + rc.width > maxDevPt.x)
        {
            rc.x = maxDevPt.x - rc.width + 1;
        }
        if (rc.y + rc.height > maxDevPt.y)
        {
            rc.y = maxDevPt.y - rc.height + 1;
        }
    }

    /**
     * True when (x, y) lies in the rectangle grown by territory on every side. For a negative
     * width the span runs from x + width + 1 to x, so inverted rectangles cover the same units;
     * e.g. x=10, width=-5 covers 6 to 10.
     */
    protected boolean contains(int x, int y, int territory)
    {
        boolean result = true;

        if (devRect.width >= 0)
        {
            result = result && x >= devRect.x - territory && x <= devRect.x + devRect.width - 1 + territory;
        }
        else
        {
            result = result && x >= devRect.x + devRect.width + 1 - territory && x <= devRect.x + territory;
        }

        if (devRect.height >= 0)
        {
            result = result && y >= devRect.y - territory && y <= devRect.y + devRect.height - 1 + territory;
        }
        else
        {
            result = result && y >= devRect.y + devRect.height + 1 - territory && y <= devRect.y + territory;
        }

        return result;
    }

    /**
     * Graphic mode: a middle move handle plus eight resize handles on devRect. Otherwise five
     * handles on the scaled rectangle: a middle handle with no action, bitmap resize handles at
     * the top-left and bottom-right corners, a delete handle at the top-right and a move handle at
     * the bottom middle. The two resize handles share one bitmap object.
     */
    protected ArrayList createActionHandles()
    {
        ArrayList handles = new ArrayList();

        if (useGraphicHandles)
        {
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_MIDDLE_CENTER, ActionHandle.ACTION_MOVE,
                    devRect, null));

            for (int i = 1; i < 9; i++)
            {
                handles.add(new ActionHandle(selector, rv, i, ActionHandle.ACTION_RESIZE, devRect, null));
            }
        }
        else
        {
            XYRect scaledRect = annot.makeScalarRect(devRect);
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_MIDDLE_CENTER, ActionHandle.ACTION_NONE,
                    scaledRect, null));

            Bitmap resizeBitmap = BitmapFactory.decodeResource(rv.getResources(),
                    ResourceHelper.getDrawableId("drag_point"));
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_X1Y1, ActionHandle.ACTION_RESIZE, scaledRect,
                    resizeBitmap));

            Bitmap deleteBitmap = BitmapFactory.decodeResource(rv.getResources(),
                    ResourceHelper.getDrawableId("delete_point"));
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_X2Y1, ActionHandle.ACTION_DELETE, scaledRect,
                    deleteBitmap));
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_X2Y2, ActionHandle.ACTION_RESIZE, scaledRect,
                    resizeBitmap));

            Bitmap moveBitmap = BitmapFactory.decodeResource(rv.getResources(),
                    ResourceHelper.getDrawableId("move_point"));
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_Y2, ActionHandle.ACTION_MOVE,
                    scaledRect, moveBitmap));
        }

        return handles;
    }

    /**
     * Graphic mode shades the rectangle with black at alpha 96 of 255; the other mode stretches a
     * nine-patch frame QO_OFFSET pixels outside the rectangle on every side.
     */
    protected void draw(Canvas canvas)
    {
        if (useGraphicHandles)
        {
            final int flattenMargin = 1;

            XYRect annotDevRect = new XYRect(devRect);
            annotDevRect.width--;
            annotDevRect.height--;

            Rect annotScrRect = rv.getScreenRect(annot.getPageNum(), annotDevRect);
            // A bordered annotation gets its shading inset by one pixel on each side.
            if (annot.getBorderWidth() > 0)
            {
                annotScrRect.inset(flattenMargin, flattenMargin);
            }

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Style.FILL);
            paint.setAlpha(96);
            canvas.drawRect(annotScrRect, paint);
        }
        else
        {
            NinePatchDrawable frame = (NinePatchDrawable) rv.getResources().getDrawable(
                    ResourceHelper.getDrawableId("object_selction"));

            Rect scaledAnnotScrRect = rv.getScreenRect(annot.getPageNum(), devRect);
            scaledAnnotScrRect.inset(-ActionHandle.QO_OFFSET, -ActionHandle.QO_OFFSET);
            frame.setBounds(scaledAnnotScrRect);
            frame.draw(canvas);
        }
    }

    /**
     * Handles are sized against the rectangle shrunk by one unit, with considerWidth true so the
     * radius follows the shorter side.
     */
    protected void drawHandles(Canvas canvas)
    {
        XYRect annotDevRect2 = new XYRect(devRect);
        annotDevRect2.width--;
        annotDevRect2.height--;
        drawHandles(canvas, rv.getScreenRect(annot.getPageNum(), annotDevRect2), true);
    }

    protected void drawHandles(Canvas canvas, Rect annotScrRect, boolean considerWidth)
    {
        for (Object o : handles)
        {
            ActionHandle ph = (ActionHandle) o;
            ph.draw(canvas, annotScrRect, considerWidth);
        }
    }

    /**
     * At least RECT_MIN_DIM, or twice the border width when larger; e.g. a border of 15 gives 30.
     */
    protected int getMinRectSize()
    {
        return Math.max(RECT_MIN_DIM, annot.getBorderWidth() * 2);
    }

    protected int getSoftKeyboardSize()
    {
        return 0;
    }

    /**
     * Returns null unless the touch is within twice the largest handle radius of the rectangle.
     * While nothing has matched yet, a middle-center handle is taken without a distance check.
     * Every other handle replaces the current match when it is no farther than the tolerance, and
     * the tolerance then shrinks to that distance. So the nearest handle in range wins, ties go to
     * the later handle, and a touch away from all handles falls back to the middle handle, if
     * there is one.
     */
    protected ActionHandle hitTest(int x, int y)
    {
        ActionHandle hit = null;

        int distToHit = calcMaxRadius() * 2;

        if (contains(x, y, distToHit))
        {
            prevDevPt = new Point(x, y);

            for (Object o : handles)
            {
                ActionHandle ph = (ActionHandle) o;

                if (hit == null && ph.getPosition() == ActionHandle.POS_MIDDLE_CENTER)
                {
                    hit = ph;
                }
                else
                {
                    int dist = ph.distance(x, y);
                    if (distToHit >= dist)
                    {
                        distToHit = dist;
                        hit = ph;
                    }
                }
            }
        }

        return hit;
    }

    protected boolean isActived()
    {
        return (activeHandle != null);
    }

    public boolean isEditing()
    {
        return false;
    }

    protected void onConfigurationChanged(Configuration newConfig)
    {
    }

    protected void onPinchZoom()
    {
    }

    /**
     * Reports whether a gesture was in progress, then drops it.
     */
    protected boolean onTouchCancel()
    {
        boolean changed = (activeHandle != null);
        activeHandle = null;
        return changed;
    }

    /**
     * Starts a gesture only when hitTest finds a handle; the result tells the selector whether the
     * touch was claimed.
     */
    protected boolean onTouchDown(Point pt, MotionEvent event)
    {
        activeHandle = hitTest(pt.x, pt.y);
        boolean actived = (activeHandle != null);
        return actived;
    }

    /**
     * The point is clamped first, so updateRect never sees coordinates outside the page.
     */
    protected boolean onTouchMove(Point pt, MotionEvent event)
    {
        clipToPage(pt);
        updateRect(pt);

        boolean actived = (activeHandle != null);

        return actived;
    }

    /**
     * The delete handle acts on release, whatever the finger did in between.
     */
    protected boolean onTouchUp(Point pt, MotionEvent event)
    {
        boolean actived = (activeHandle != null);
        if (activeHandle != null && activeHandle.getAction() == ActionHandle.ACTION_DELETE)
        {
            rv.showAnnotDeleteDialog(annot);
        }
        activeHandle = null;

        return actived;
    }

    /**
     * Reloads devRect from the annotation and grows any side shorter than getMinRectSize evenly
     * around its center; e.g. width 8 with minimum 20 gives diff 12, so x moves left by 6 and
     * width becomes 20. The enlarged rectangle is not written back to the annotation here.
     */
    protected void refresh()
    {
        devRect = new XYRect(annot.getDevRect());

        if (devRect.width < getMinRectSize())
        {
            int diff = getMinRectSize() - devRect.width;
            devRect.x -= diff / 2;
            devRect.width += diff;
        }

        if (devRect.height < getMinRectSize())
        {
            int diff = getMinRectSize() - devRect.height;
            devRect.y -= diff / 2;
            devRect.height += diff;
        }
    }

    /**
     * Drops the selector's move threshold to 0 for the rest of a drag; AnnotSelector sets it back
     * to 5 on release or cancel.
     */
    void setMoveThreshold()
    {
        selector.moveThreshold = 0;
    }

    /**
     * Places every handle on the scaled rectangle again; hit tests and drawing use the old points
     * until this runs.
     */
    protected void updateActionHandles()
    {
        XYRect scaledRect = annot.makeScalarRect(devRect);

        for (Object o : handles)
        {
            ActionHandle ph = (ActionHandle) o;
            ph.updatePoint(scaledRect);
        }
    }

    /**
     * Changes devRect for the active handle, then repositions the handles, stores the point in
     * prevDevPt and writes devRect to the annotation, even when no handle is active. Left and top
     * resizes keep the opposite edge fixed and stop getMinRectSize short of it; right and bottom
     * resizes keep x or y fixed and stop at maxDevPt.
     */
    protected void updateRect(Point devPt)
    {
        if (activeHandle != null)
        {
            if (activeHandle.getAction() == ActionHandle.ACTION_RESIZE)
            {
                int x2, y2, dx, dy;

                switch (activeHandle.getPosition())
                {
                // A resize action on the middle handle behaves like a move.
                case ActionHandle.POS_MIDDLE_CENTER:
                    dx = devPt.x - prevDevPt.x;
                    dy = devPt.y - prevDevPt.y;
                    devRect.x += dx;
                    devRect.y += dy;

                    clipToPage(devRect);
                    break;

                case ActionHandle.POS_X1Y1:
                    x2 = devRect.x + devRect.width - 1;
                    y2 = devRect.y + devRect.height - 1;
                    // E.g. x=100, width=50 gives x2=149; with minimum 20 a drag to x=140 is held
                    // at 129, leaving width 21.
                    devRect.x = Math.max(0, Math.min(x2 - getMinRectSize(), devPt.x));
                    devRect.y = Math.max(0, Math.min(y2 - getMinRectSize(), devPt.y));
                    devRect.width = x2 - devRect.x + 1;
                    devRect.height = y2 - devRect.y + 1;
                    break;

                case ActionHandle.POS_X2Y2:
                    // E.g. x=100 and minimum 20: a drag to x=110 is raised to 120, giving width
                    // 21; a drag beyond maxDevPt.x stops there.
                    devRect.width = Math.min(maxDevPt.x, Math.max(devRect.x + getMinRectSize(), devPt.x)) - devRect.x
                            + 1;
                    devRect.height = Math.min(maxDevPt.y, Math.max(devRect.y + getMinRectSize(), devPt.y)) - devRect.y
                            + 1;
                    break;

                case ActionHandle.POS_X2Y1:
                    x2 = Math.min(maxDevPt.x, Math.max(devRect.x + getMinRectSize(), devPt.x));
                    y2 = devRect.y + devRect.height - 1;
                    devRect.width = x2 - devRect.x + 1;
                    devRect.y = Math.max(0, Math.min(y2 - getMinRectSize(), devPt.y));
                    devRect.height = y2 - devRect.y + 1;
                    break;

                case ActionHandle.POS_X1Y2:
                    x2 = devRect.x + devRect.width - 1;
                    devRect.x = Math.max(0, Math.min(x2 - getMinRectSize(), devPt.x));
                    devRect.height = Math.min(maxDevPt.y, Math.max(devRect.y + getMinRectSize(), devPt.y)) - devRect.y
                            + 1;
                    devRect.width = x2 - devRect.x + 1;
                    break;

                case ActionHandle.POS_Y1:
                    y2 = devRect.y + devRect.height - 1;
                    devRect.y = Math.max(0, Math.min(y2 - getMinRectSize(), devPt.y));
                    devRect.height = y2 - devRect.y + 1;
                    break;

                case ActionHandle.POS_Y2:
                    devRect.height = Math.min(maxDevPt.y, Math.max(devRect.y + getMinRectSize(), devPt.y)) - devRect.y
                            + 1;
                    break;

                case ActionHandle.POS_X1:
                    x2 = devRect.x + devRect.width - 1;
                    devRect.x = Math.max(0, Math.min(x2 - getMinRectSize(), devPt.x));
                    devRect.width = x2 - devRect.x + 1;
                    break;

                case ActionHandle.POS_X2:
                    devRect.width = Math.min(maxDevPt.x, Math.max(devRect.x + getMinRectSize(), devPt.x)) - devRect.x
                            + 1;
                    break;
                default:
                    break;
                }
            }
            else if (activeHandle.getAction() == ActionHandle.ACTION_MOVE)
            {
                // Shifts by the delta since the previous event, then pushes the rectangle back
                // onto the page without changing its size.
                int dx = devPt.x - prevDevPt.x;
                int dy = devPt.y - prevDevPt.y;
                devRect.x += dx;
                devRect.y += dy;

                clipToPage(devRect);
            }

        }

        updateActionHandles();

        prevDevPt.x = devPt.x;
        prevDevPt.y = devPt.y;

        annot.setDevRect(devRect);
    }
}
