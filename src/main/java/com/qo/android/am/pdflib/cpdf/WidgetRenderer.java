/*
 * Writes a widget's background and border in two forms that must agree. renderToObjects builds
 * path objects in device units for the screen. renderAppearanceStream, reached through
 * renderToStream, writes PDF operators in the widget's own space, with width and height swapped
 * for quarter turns. Both read the fill, border colour, width and style from the widget on each
 * call, so changes to the widget show on the next call. renderBorderStyle does nothing and
 * calcAutoFontSize returns a fixed 12 here; renderAppearanceStream reports the font resource name
 * alongside the drawing.
 */
package com.qo.android.am.pdflib.cpdf;

import android.graphics.Path;

import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Draws a form widget's background (/MK /BG) and border (/MK /BC, /BS): as render objects for the
 * screen and as operators of its appearance stream. The field kinds add their contents.
 */
public class WidgetRenderer
{
    PdfWidgetAnnot widget;

    WidgetRenderer(PdfWidgetAnnot widget)
    {
        this.widget = widget;
    }

    /**
     * What an appearance stream used: the resource name of its font.
     */
    static class RenderAppearanceResult
    {
        String fontName;
    }

    protected float calcAutoFontSize()
    {
        return 12.0f;
    }

    String getFontRsrcName()
    {
        return widget.getFontName();
    }

    protected RenderAppearanceResult renderAppearanceStream(DataOutputStream os) throws IOException
    {
        RenderAppearanceResult result = new RenderAppearanceResult();
        // The font name is recorded before any drawing, so it is set even though this base class
        // draws no text.
        result.fontName = getFontRsrcName();
        renderBorders(os);
        return result;
    }

    /**
     * The background and the border, in the appearance's own space (0 0 width height).
     */
    protected void renderBorders(DataOutputStream os) throws IOException
    {
        XYRect r = widget.getUserRect();
        // A quarter turn swaps width and height, and the user rectangle values are divided by 100.
        // For example, a 20000 by 5000 rectangle at rotate 90 gives w = 50 and h = 200.
        boolean turned = widget.rotate == 90 || widget.rotate == 270 || widget.rotate == -90;
        float w = (turned ? r.height : r.width) / 100.0f, h = (turned ? r.width : r.height) / 100.0f;
        float bw = widget.getUserBorderWidth();
        PdfColor fill = widget.getFillColor();
        // The background is filled first so that the border paints over it.
        if (fill.isValid())
        {
            os.writeBytes(PdfUtils.renderColorOp(fill, false) + "\n");
            os.writeBytes("0 0 " + PdfUtils.fltToNumberStr(w, 4) + " " + PdfUtils.fltToNumberStr(h, 4) + " re f\n");
        }
        PdfColor border = widget.getForeColor();
        // A zero or negative width draws no border, even with a valid colour.
        if (border.isValid() && bw > 0)
        {
            os.writeBytes(PdfUtils.renderColorOp(border, true) + "\n");
            os.writeBytes(PdfUtils.fltToNumberStr(bw, 4) + " w\n");
            if (widget.getBorderStyle() == 2)
                os.writeBytes("[3] 0 d\n");
            // The stroke is centred on its path, so the box is inset by half the width to keep the
            // whole line inside. With bw = 2 on a 50 by 200 box this writes 1 1 48 198 re.
            String half = PdfUtils.fltToNumberStr(bw / 2, 4);
            // Style 5 draws only a line along the bottom, at height bw/2 across the full width,
            // instead of a box.
            if (widget.getBorderStyle() == 5)
                os.writeBytes("0 " + half + " m " + PdfUtils.fltToNumberStr(w, 4) + " " + half + " l S\n");
            else
                os.writeBytes(half + " " + half + " " + PdfUtils.fltToNumberStr(w - bw, 4) + " "
                        + PdfUtils.fltToNumberStr(h - bw, 4) + " re S\n");
        }
    }

    protected void renderBorderStyle(XYRect usePos, XYRect origLoc, Vector renderedObjs)
    {
    }

    /**
     * The background and border as render objects in device units.
     */
    public Vector renderToObjects(XYRect devRect, int rotate, boolean clip)
    {
        Vector objs = new Vector();
        // This uses getBorderWidth rather than the user width used in the stream, since devRect is
        // in device units.
        float bw = widget.getBorderWidth();
        PdfColor fill = widget.getFillColor();
        if (fill.isValid())
        {
            Path path = new Path();
            path.addRect(devRect.x, devRect.y, devRect.x + devRect.width, devRect.y + devRect.height, Path.Direction.CW);
            objs.addElement(new PathObj(devRect, fill.intValue(), 0, path, 1, 4, null, null, null));
        }
        PdfColor border = widget.getForeColor();
        // Style 5 gets no border object here; its drawing would fall to renderBorderStyle, which
        // this class leaves empty.
        if (border.isValid() && bw > 0 && widget.getBorderStyle() != 5)
        {
            Path path = new Path();
            path.addRect(devRect.x + bw / 2, devRect.y + bw / 2, devRect.x + devRect.width - bw / 2,
                    devRect.y + devRect.height - bw / 2, Path.Direction.CW);
            objs.addElement(new PathObj(devRect, border.intValue(), bw, path, 2, 4, null, null, null));
        }
        renderBorderStyle(devRect, devRect, objs);
        return objs;
    }

    /**
     * The appearance content stream; null when writing it fails.
     */
    public byte[] renderToStream(XYRect rect)
    {
        // An IOException yields null instead of partial bytes.
        try
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(buf);
            renderAppearanceStream(os);
            os.flush();
            return buf.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
