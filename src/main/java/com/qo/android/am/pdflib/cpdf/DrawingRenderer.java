/*
 * Produces the appearance of rectangle and oval annotations (annotation types 12 and 13) in two
 * forms. One is a PDF content stream written by renderAppearanceStream through renderShape. The
 * other is a Vector of PathObj drawables built by renderToObjects through renderPath. Both forms
 * use getShape to pick the geometry and add the fill before the stroke. Opacity goes into the
 * stream as a graphics-state reference and into each PathObj as a fill opacity. The two
 * renderBorderStyle hooks are called after the fill and do nothing in this class.
 */
package com.qo.android.am.pdflib.cpdf;

import android.graphics.Path;

import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.RenderObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DrawingRenderer
    extends AnnotRenderer
{
    private final static int SHAPE_NONE = 1;
    private final static int SHAPE_RECT = 1;
    private final static int SHAPE_OVAL = 2;

    DrawingRenderer(PdfAnnot annot)
    {
        super(annot);
    }

    /**
     * The count is passed unchanged to every PathObj built in renderToObjects. Type 12 gives 4,
     * type 13 gives 12, and any other type gives 0.
     */
    protected int getPathSegmentCount()
    {
        int segCount = 0;
        if(annot.getType() == 12) segCount = 4;
        else if(annot.getType() == 13) segCount = 12;
        return segCount;
    }
    
    protected int getShape()
    {
        if(annot.getType() == 12) return SHAPE_RECT;
        if(annot.getType() == 13) return SHAPE_OVAL;
        return SHAPE_NONE;
    }
    
//---------------------------------------------------------------------------

    @Override
    protected void renderAppearanceStream(DataOutputStream out)
        throws IOException
    {
        // Width in user units. The "w" operator below is written only when this differs from 1,
        // because 1 is the PDF default line width.
        float borderWidth = annot.getUserBorderWidth();

        //content stream
        PdfColor fillColor = annot.getFillColor();
        // Both colours are set before any painting operator, so the later "f" and "S" use them.
        // The boolean passed to renderColorOp is false for the fill colour and true for the
        // foreground colour.
        if(fillColor.isValid())
        {
            out.writeBytes(PdfUtils.renderColorOp(fillColor, false));
            out.write('\n');
        }
        PdfColor foreColor = annot.getForeColor();
        if(foreColor.isValid())
        {
            out.writeBytes(PdfUtils.renderColorOp(foreColor, true));
            out.write('\n');
        }
        if(borderWidth!=1)
        {
            out.writeBytes(PdfUtils.fltToNumberStr(borderWidth, 2));
            out.writeBytes(" w\n");
        }
        // Writes "/R0 gs" when opacity is below 100, which names a graphics-state resource R0 that
        // the appearance's resources must supply.
        renderOpacity(out);

        // Example: a border width of 1.5 gives scaledWidth = 150 and inset = 75, so each side moves
        // in by 0.75. The int cast drops anything finer than 0.01.
        int scaledWidth = (int)(borderWidth * 100); //border width scaled to XYRect units
        int inset = scaledWidth / 2;
        // The rect is pulled in by half the width on each side, so a stroke centred on the path
        // stays within the annotation box.
        XYRect rect = annot.getUserRect();
        rect.x += inset;
        rect.y += inset;
        rect.width -= scaledWidth;
        rect.height -= scaledWidth;
        // The fill is painted first so the border stroke drawn afterwards covers the fill's edge.
        if(fillColor.isValid())
        {
            renderShape(out, rect);
            out.writeBytes("f\n");
        }
        renderBorderStyle(out, rect);
        // A width under 0.01 truncates to 0 and suppresses the stroke entirely.
        if(foreColor.isValid() && scaledWidth!=0)
        {
            renderShape(out, rect);
            out.writeBytes("S\n");
        }
    }

    protected void renderBorderStyle(XYRect rect, XYRect pathRect, Vector objects)
    {
    }

    /**
     * Opacity is a percentage mapped to 0..1, so 40 becomes 0.4. At 100 the object keeps its
     * defaults and no blend mode is set.
     */
    protected void renderOpacity(RenderObj obj)
    {
        if(annot.getOpacity()!=100)
        {
            obj.setFillOpacity(annot.getOpacity() / 100.);
            obj.setBlendMode(0);
        }
    }

    protected void renderOpacity(DataOutputStream out)
        throws IOException
    {
        if(annot.getOpacity()!=100)
            out.writeBytes("/R0 gs\n");
    }

    protected void renderBorderStyle(DataOutputStream out, XYRect rect)
    {
    }

//---------------------------------------------------------------------------

    protected Path renderPath(XYRect rect, float borderWidth)
    {
        float borderOffX = borderWidth / 2;
        float x1 = ((float)rect.x) + borderOffX;
        float y1 = ((float)rect.y) + borderOffX;
        float x2 = ((float)(rect.x + rect.width - 1)) - borderOffX;
        float y2 = ((float)(rect.y + rect.height - 1)) - borderOffX;
        Path path = new Path();
        int shape = getShape();
        if(shape == SHAPE_RECT)
        {
            path.addRect(x1, y1, x2, y2, Path.Direction.CW);
            path.close();
        }
        else if(shape == SHAPE_OVAL)
        {
            final float kappp = 0.27f;
            float centerX = (x2 + x1) / 2;
            float centerY = (y2 + y1) / 2;
            float dx = ((float)rect.width) * kappp;
            float dy = ((float)rect.height) * kappp;
            path.moveTo(centerX, y1); //move to top-center point
            path.cubicTo(centerX + dx, y1, x2, centerY - dy, x2, centerY); //tc - rc
            path.cubicTo(x2, centerY + dy, centerX + dx, y2, centerX, y2); //rc - cb
            path.cubicTo(centerX - dx, y2, x1, centerY + dy, x1, centerY); //cb - lc
            path.cubicTo(x1, centerY - dy, centerX - dx, y1, centerX, y1); //lc - tc
            path.close();
        }
        return path;
    }
    
    /**
     * Rect coordinates are in hundredths of a user unit, as the oval branch's explicit division by
     * 100 shows. The rectangle branch passes that scale of 100 to intToNumberStr and emits "x y w
     * h re".
     */
    protected void renderShape(DataOutputStream out, XYRect rect)
        throws IOException
    {
        int shape = getShape();
        if(shape == SHAPE_RECT)
        {
            out.writeBytes(PdfUtils.intToNumberStr(rect.x, 4, 100));
            out.write(' ');
            out.writeBytes(PdfUtils.intToNumberStr(rect.y, 4, 100));
            out.write(' ');
            out.writeBytes(PdfUtils.intToNumberStr(rect.width, 4, 100));
            out.write(' ');
            out.writeBytes(PdfUtils.intToNumberStr(rect.height, 4, 100));
            out.writeBytes(" re\n");
        }
        else if(shape == SHAPE_OVAL)
        {
            // The same four-curve oval as renderPath, but converted to user units and written as
            // one "m" followed by four "c" operators. Each "c" carries two control points and an
            // end point, in the same clockwise order.
            final float kappp = 0.27f;
            float userBorderWidth = annot.getUserBorderWidth();
            float halfBorder = userBorderWidth / 2;
            float x1 = ((float)rect.x) / 100 + halfBorder;
            float y1 = ((float)rect.y) / 100 + halfBorder;
            float x2 = ((float)(rect.x + rect.width - 1)) / 100 - halfBorder;
            float y2 = ((float)(rect.y + rect.height - 1)) / 100 - halfBorder;
            float centerX = (x2 + x1) / 2;
            float centerY = (y2 + y1) / 2;
            float dx = (((float)rect.width) / 100) * kappp;
            float dy = (((float)rect.height) / 100) * kappp;
            //1
            out.writeBytes(PdfUtils.fltToFloatStr(centerX, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(y1, 4));
            out.writeBytes(" m\n"); //move to top-center point
            //1-2
            out.writeBytes(PdfUtils.fltToFloatStr(centerX + dx, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(y1, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(x2, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerY - dy, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(x2, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerY, 4));
            out.writeBytes(" c\n");
            //2-3
            out.writeBytes(PdfUtils.fltToFloatStr(x2, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerY + dy, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerX + dx, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(y2, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerX, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(y2, 4));
            out.writeBytes(" c\n");
            //3-4
            out.writeBytes(PdfUtils.fltToFloatStr(centerX - dx, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(y2, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(x1, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerY + dy, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(x1, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerY, 4));
            out.writeBytes(" c\n");
            //4-1
            out.writeBytes(PdfUtils.fltToFloatStr(x1, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerY - dy, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerX - dx, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(y1, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(centerX, 4));
            out.write(' ');
            out.writeBytes(PdfUtils.fltToFloatStr(y1, 4));
            out.writeBytes(" c\n");
            out.writeBytes("h\n"); //ensure path's closed
        }
    }
    
//---------------------------------------------------------------------------

    @Override
    public Vector renderToObjects(XYRect rect, int depth, boolean landscape)
    {
        // The fill path is inset by a full borderWidth and the stroke path by half of it. Example:
        // with width 4 the stroke is centred 2 in and covers 0..4, and the fill starts at 4, just
        // inside the stroke.
        Vector objects = new Vector();
        float borderWidth = annot.getBorderWidth();
        if(annot.getFillColor().isValid())
        {
            Path oval = renderPath(rect, 2 * borderWidth);
            PathObj fillObj = new PathObj(rect, annot.getFillColor().intValue(), 0,
                                         oval, 1, getPathSegmentCount(), null, null, null);
            renderOpacity(fillObj);
            objects.addElement(fillObj);
        }
        // No stroke object is made when border style is 5 or the width is 0, even if a foreground
        // colour is set.
        if(annot.getForeColor().isValid() && annot.getBorderStyle()!=5 && borderWidth!=0)
        {
            Path oval = renderPath(rect, borderWidth);
            PathObj strokeObj = new PathObj(rect, annot.getForeColor().intValue(), borderWidth,
                                         oval, 2, getPathSegmentCount(), null, null, null);
            renderOpacity(strokeObj);
            objects.addElement(strokeObj);
        }
        // Runs after the fill and stroke objects are added, with the same rect as both arguments.
        renderBorderStyle(rect, rect, objects);
        return objects;
    }
}
