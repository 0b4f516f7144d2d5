/*
 * Decorates an annotation that offers only move and delete, with no resizing. In graphic-handle
 * mode it draws the annotation's outline path scaled and rotated over the rectangle; otherwise it
 * draws the base frame with a delete handle at the top right and a move handle below. updateRect
 * moves the whole rectangle by a clamped drag delta that keeps it on the page.
 */
package com.qo.android.am.pdflib.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.cpdf.PdfTextAnnot;
import com.qo.android.am.pdflib.render.XYRect;
import com.qo.android.base.ResourceHelper;

import java.util.ArrayList;

class StickyNoteDecorator extends AnnotDecorator
{
    private Path outline;

    final AnnotSelector selector;

    StickyNoteDecorator(AnnotSelector selector, RenderView rv, PdfAnnot annot)
    {
        super(selector, rv, annot);
        this.selector = selector;
        // Requires a PdfTextAnnot; AnnotSelector sends type 1 annotations here.
        outline = ((PdfTextAnnot) annot).getOutlinePath();
    }

    @Override
    protected ArrayList createActionHandles()
    {
        ArrayList handles = new ArrayList();

        if (useGraphicHandles)
        {
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_MIDDLE_CENTER, ActionHandle.ACTION_MOVE,
                    devRect, null));
        }
        else
        {
            XYRect scaledRect = annot.makeScalarRect(devRect);

            Bitmap deleteBitmap = BitmapFactory.decodeResource(rv.getResources(),
                    ResourceHelper.getDrawableId("delete_point"));
            handles.add(new ActionHandle(selector, rv, ActionHandle.POS_X2Y1, ActionHandle.ACTION_DELETE, scaledRect,
                    deleteBitmap));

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
        // The outline is scaled by the DPI ratio times 1.8 and rotated with the page. At rotation
        // 0 its origin then goes half the enlarged width left of the center and 0.4444 of the
        // enlarged height above it; e.g. a 20 by 20 rectangle centered at (100, 100) puts the
        // origin at (82, 84). The offsets turn with 90, 180 and 270 degrees; other rotations get
        // no translation.
        if (useGraphicHandles)
        {
            Path displayPath = new Path(outline);

            RenderState rs = rv.getRenderState();
            Rect annotScrRect = rv.getScreenRect(rv.getRenderState().pageNum, devRect);

            Matrix m = new Matrix();
            float ksMultH = (float) rs.rc.hDevDPI / rs.rc.hUserDPI * 1.8f;
            float ksMultV = (float) rs.rc.vDevDPI / rs.rc.vUserDPI * 1.8f;
            m.postScale(ksMultH, ksMultV);
            m.postRotate(rs.rotation);

            float transX = annotScrRect.exactCenterX();
            float transY = annotScrRect.exactCenterY();
            float width = annotScrRect.width();
            float height = annotScrRect.height();

            width *= 1.8f;
            height *= 1.8f;

            if (rs.rotation == 0)
            {
                transX -= width * 0.5f;
                transY -= height * 0.4444f;
                m.postTranslate(transX, transY);
            }
            else if (rs.rotation == 90)
            {
                transX += width * 0.4444f;
                transY -= height * 0.5f;
                m.postTranslate(transX, transY);
            }
            else if (rs.rotation == 180)
            {
                transX += width * 0.5f;
                transY += height * 0.4444f;
                m.postTranslate(transX, transY);
            }
            else if (rs.rotation == 270)
            {
                transX -= width * 0.4444f;
                transY += height * 0.5f;
                m.postTranslate(transX, transY);
            }

            displayPath.transform(m);

            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setAlpha(96);

            canvas.drawPath(displayPath, paint);
        }
        else
        {
            super.draw(canvas);
        }
    }

    @Override
    protected void updateRect(Point devPt)
    {
        // Only move drags change the rectangle. Given the grab offset from prevDevPt, the target
        // is clamped so the left edge stays at or past 0 and the far edge at or before maxDevPt;
        // e.g. left 50, width 40, grab at x=60 (offset 10) and maxDevPt.x 600 clamp x to 10..570.
        if (activeHandle.getAction() == ActionHandle.ACTION_MOVE)
        {
            // moved
            int left = 0;
            // For a negative width the left edge is x + width + 1, the same span contains uses.
            if (devRect.width < 0)
            {
                left = devRect.x + devRect.width + 1;
            }
            else
            {
                left = devRect.x;
            }

            int top = 0;
            if (devRect.height < 0)
            {
                top = devRect.y + devRect.height + 1;
            }
            else
            {
                top = devRect.y;
            }

            int offsetX = prevDevPt.x - left;
            int offsetY = prevDevPt.y - top;
            int dx = Math.min(Math.max(devPt.x, offsetX), maxDevPt.x - (devRect.width - offsetX));
            int dy = Math.min(Math.max(devPt.y, offsetY), maxDevPt.y - (devRect.height - offsetY));

            int moveX = (dx - prevDevPt.x);
            int moveY = (dy - prevDevPt.y);
            // prevDevPt follows the clamped point, so pushing past an edge and coming back keeps
            // the same grab offset.
            prevDevPt.x = dx;
            prevDevPt.y = dy;

            if (moveX != 0 || moveY != 0)
            {
                // annot moves
                devRect.x += moveX;
                devRect.y += moveY;

                annot.setDevRect(devRect);
            }
        }

        updateActionHandles();
    }
}
