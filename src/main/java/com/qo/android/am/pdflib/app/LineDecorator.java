/*
 * Edits a line-shaped annotation whose devRect runs from (x, y) to the opposite corner. Width and
 * height may be negative, so the rectangle also records the line's direction. Moves use the base
 * class, while the two end handles go through resizeX1Y1 and resizeX2Y2, which in graphic-handle
 * mode snap the line to horizontal, vertical or 45 degrees. Hit testing, drawing and handle sizing
 * treat the rectangle as a segment rather than an area.
 */
package com.qo.android.am.pdflib.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.render.XYRect;
import com.qo.android.base.ResourceHelper;

import java.util.ArrayList;

class LineDecorator extends AnnotDecorator
{
    final AnnotSelector selector;

    LineDecorator(AnnotSelector selector, RenderView rv, PdfAnnot annot)
    {
        super(selector, rv, annot);
        this.selector = selector;
    }

    /**
     * Moves the (x, y) end and keeps the other end fixed. Graphic mode clamps the point to the
     * page and snaps around the fixed end (x2, y2). Otherwise each axis is handled apart: with
     * positive width x moves to the clamped point and the far edge stays; with zero or negative
     * width x stays and width changes so x + width - 1 lands on the raw point, e.g. x=100,
     * width=-30 has its end at 69, and a drag to 60 gives width -39.
     */
    private void resizeX1Y1(Point devPt)
    {
        if (useGraphicHandles)
        {
            int x2 = devRect.x + devRect.width - 1;
            int y2 = devRect.y + devRect.height - 1;
            devRect.x = Math.max(0, Math.min(maxDevPt.x, devPt.x));
            devRect.y = Math.max(0, Math.min(maxDevPt.y, devPt.y));
            devRect.width = x2 - devRect.x + 1;
            devRect.height = y2 - devRect.y + 1;

            snapLineToAngle(devRect, x2, y2);
        }
        else
        {
            if (devRect.width > 0)
            {
                int x2 = Math.max(0, Math.min(maxDevPt.x, devPt.x));
                devRect.width -= x2 - devRect.x;
                devRect.x = x2;
            }
            else
            {
                int oldX2 = devRect.x + devRect.width - 1;
                devRect.width += devPt.x - oldX2;
            }

            if (devRect.height > 0)
            {
                int y2 = Math.max(0, Math.min(maxDevPt.y, devPt.y));
                devRect.height += devRect.y - y2;
                devRect.y = y2;
            }
            else
            {
                int oldY2 = devRect.y + devRect.height - 1;
                devRect.height += devPt.y - oldY2;
            }
        }
    }

    /**
     * Moves the x + width end. Graphic mode sets width and height to reach the clamped point and
     * snaps with no fixed end, leaving x and y alone. Otherwise a non-negative width extends the
     * far edge to the raw point, while a negative one moves x to the clamped point and adjusts
     * width so the far edge stays.
     */
    private void resizeX2Y2(Point devPt)
    {
        if (useGraphicHandles)
        {
            devRect.width = Math.min(maxDevPt.x, Math.max(0, devPt.x)) - devRect.x + 1;
            devRect.height = Math.min(maxDevPt.y, Math.max(0, devPt.y)) - devRect.y + 1;

            snapLineToAngle(devRect, -1, -1);
        }
        else
        {
            if (devRect.width >= 0)
            {
                int oldX2 = devRect.x + devRect.width - 1;
                devRect.width += devPt.x - oldX2;
            }
            else
            {
                int x2 = Math.max(0, Math.min(maxDevPt.x, devPt.x));
                devRect.width -= x2 - devRect.x;
                devRect.x = x2;
            }

            if (devRect.height >= 0)
            {
                int oldY2 = devRect.y + devRect.height - 1;
                devRect.height += devPt.y - oldY2;
            }
            else
            {
                int y2 = Math.max(0, Math.min(maxDevPt.y, devPt.y));
                devRect.height += devRect.y - y2;
                devRect.y = y2;
            }
        }
    }

    /**
     * snapThreshold is the user-to-device DPI ratio times 2 times 1000/240; a ratio of 1 gives 8.
     * When |width| and |height| differ by less than twice that, both become their average with
     * their signs kept, e.g. 100 and 94 become 97. Otherwise a side shorter than the threshold
     * becomes 0, provided the other side is non-zero. x and y, when not -1, give the fixed end the
     * rectangle is re-anchored to.
     */
    private void snapLineToAngle(XYRect lineDevRect, int x, int y)
    {
        int snapThreshold = (int) (((float) rv.getRenderState().rc.hUserDPI / rv.getRenderState().rc.hDevDPI)
                * 2.0f * (1000f / 240));
        int dx = Math.abs(lineDevRect.width);
        int dy = Math.abs(lineDevRect.height);

        if (Math.abs(dx - dy) < 2 * snapThreshold)
        {
            // snap to 45
            int length = (dx + dy) / 2;
            lineDevRect.width = (lineDevRect.width < 0) ? -length : length;
            lineDevRect.height = (lineDevRect.height < 0) ? -length : length;

            if (x != -1)
            {
                lineDevRect.x = x - lineDevRect.width + 1;
            }
            if (y != -1)
            {
                lineDevRect.y = y - lineDevRect.height + 1;
            }
        }
        else
        {
            if (dx < snapThreshold)
            {
                // snap to 90 degrees, vertical
                if (lineDevRect.height != 0)
                {
                    lineDevRect.width = 0;

                    if (x != -1)
                    {
                        lineDevRect.x = x;
                    }
                }
            }
            else if (dy < snapThreshold)
            {
                // snap to 0 degrees, horizontal
                if (lineDevRect.width != 0)
                {
                    lineDevRect.height = 0;

                    if (y != -1)
                    {
                        lineDevRect.y = y;
                    }
                }
            }
        }
    }

    /**
     * In graphic mode a point inside the grown rectangle but not within territory of either end,
     * on both axes, must also hit the line itself through annot.contains; near an end it counts as
     * inside.
     */
    @Override
    protected boolean contains(int x, int y, int territory)
    {
        boolean result = true;

        if (!super.contains(x, y, territory))
        {
            result = false;

        }
        else
        {
            if (useGraphicHandles)
            {
                if ((Math.abs(devRect.x - x) >= territory || Math.abs(devRect.y - y) >= territory)
                        && (Math.abs(devRect.x + devRect.width - 1 - x) >= territory || Math.abs(devRect.y
                            + devRect.height - 1 - y) >= territory))
                {
                    result = annot.contains(x, y, rv.getRenderState().readMode);
                }
            }
        }

        return result;
    }

    /**
     * Graphic mode gets a move handle and resize handles at positions 1 and 2 only, the two ends.
     * The other mode matches the base set without the middle handle, so hitTest has no fallback
     * handle.
     */
    @Override
    protected ArrayList createActionHandles()
    {
        ArrayList handles = new ArrayList();

        if (useGraphicHandles)
        {
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_MIDDLE_CENTER, ActionHandle.ACTION_MOVE,
                    devRect, null));

            for (int i = 1; i < 3; i++)
            {
                handles.add(new ActionHandle(selector, rv, i, ActionHandle.ACTION_RESIZE, devRect, null));
            }
        }
        else
        {
            XYRect scaledRect = annot.makeScalarRect(devRect);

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
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_Y2, ActionHandle.ACTION_MOVE, scaledRect,
                    moveBitmap));
        }

        return handles;
    }

    @Override
    protected void draw(Canvas canvas)
    {
        // Graphic mode draws a translucent black segment from end to end, its width scaled by the
        // device-to-user DPI ratio.
        if (useGraphicHandles)
        {
            int page = annot.getPageNum();
            Point sp1 = rv.getScreenPoint(page, devRect.x, devRect.y);
            Point sp2 = rv.getScreenPoint(page, devRect.x + devRect.width, devRect.y + devRect.height);
            Rect scaledAnnotScrRect = new Rect(sp1.x, sp1.y, sp2.x, sp2.y);

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth((float) rv.getRenderState().rc.hDevDPI / rv.getRenderState().rc.hUserDPI * 112.5f);
            paint.setAlpha(96);

            canvas.drawLine(scaledAnnotScrRect.left, scaledAnnotScrRect.top, scaledAnnotScrRect.right,
                    scaledAnnotScrRect.bottom, paint);
        }
        else
        {
            super.draw(canvas);
        }
    }

    @Override
    protected void drawHandles(Canvas canvas)
    {
        // The screen rectangle is built from the two ends without normalizing, so it can be
        // inverted; considerWidth false sizes handles from the longer side, so a zero-thickness
        // line does not shrink them to 1 pixel.
        int page = annot.getPageNum();
        Point sp1 = rv.getScreenPoint(page, devRect.x, devRect.y);
        Point sp2 = rv.getScreenPoint(page, devRect.x + devRect.width, devRect.y + devRect.height);
        Rect scaledAnnotScrRect = new Rect(sp1.x, sp1.y, sp2.x, sp2.y);
        drawHandles(canvas, scaledAnnotScrRect, false);
    }

    /**
     * No minimum size is enforced here, so horizontal and vertical lines keep their zero width or
     * height.
     */
    @Override
    protected void refresh()
    {
        devRect = new XYRect(annot.getDevRect());
    }

    @Override
    void setMoveThreshold()
    {
        selector.moveThreshold = 5;
        selector.moveThreshold = 0;
    }

    @Override
    protected void updateActionHandles()
    {
        XYRect scaledRect = annot.makeScalarRect(devRect);

        for (Object o : handles)
        {
            ActionHandle ph = (ActionHandle) o;
            ph.updatePoint(scaledRect);
        }
    }

    @Override
    protected void updateRect(Point devPt)
    {
        // Moves go through the base updateRect, which also writes back and advances prevDevPt.
        // Resizes are applied here and written back without touching prevDevPt. Only the two end
        // positions change the line, and the handles are repositioned in both cases.
        if (activeHandle.getAction() == ActionHandle.ACTION_MOVE)
        {
            super.updateRect(devPt);
        }
        else
        {
            switch (activeHandle.getPosition())
            {
            case ActionHandle.POS_X1Y1:
                resizeX1Y1(devPt);
                break;

            case ActionHandle.POS_X2Y2:
                resizeX2Y2(devPt);
                break;
            default:
                break;
            }

            annot.setDevRect(devRect);
        }

        updateActionHandles();
    }
}
