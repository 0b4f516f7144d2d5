/*
 * Builds sticky notes, either from a dictionary or from a device rectangle and colour, and draws
 * them from a fixed outline. getOutlinePath turns the point table into a path, and
 * createRenderObjs scales that path into the note's rectangle and emits it as a filled body and a
 * stroked line.
 */
package com.qo.android.am.pdflib.cpdf;

import android.graphics.Matrix;
import android.graphics.Path;

import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.render.PathObj;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Vector;

/**
 * A sticky note: drawn as the note icon in its rectangle; it can be moved, not resized.
 */
public class PdfTextAnnot extends PdfMarkupAnnot
{
    /** The outline of the note icon, in 1/100 point with y down. */
    private static final int[] OUTLINE = { 1962, 752, 1962, 572, 1812, 426, 1628, 426, 907, 425, 492, 32, 603, 426,
            370, 426, 186, 426, 36, 572, 36, 752, 36, 1437, 36, 1617, 186, 1762, 370, 1762, 1628, 1762, 1812, 1762,
            1962, 1617, 1962, 1437, 1962, 752 };

    protected PdfTextAnnot(int subtype, PDFDict dict, PDFRef ref, int pageRotate, int pageNum, PdfAnnotList annotList)
    {
        super(subtype, dict, ref, pageRotate, pageNum, annotList);
    }

    PdfTextAnnot(String contents, XYRect devRect, int pageRotate, int pageNum, int argb,
            PdfAnnotList annotList)
    {
        // Subtype 1 gets no renderer from PdfMarkupAnnot, so this note has no appearance stream.
        // It is passed no date, intent 0 and border width 1, and its colour is set only after the
        // superclass constructor returns.
        super(1, contents, vectorOf(devRect), pageRotate, pageNum, null, 0, 1, annotList);
        color = new PdfColor(argb);
    }

    static Vector vectorOf(XYRect r)
    {
        Vector v = new Vector();
        v.addElement(r);
        return v;
    }

    /**
     * The note icon: a rounded box with a tail, about 20 by 17.6 points, from (0, 0).
     */
    public Path getOutlinePath()
    {
        // Points are copied with y mirrored over the icon height of 1762, so a table y of 32
        // becomes 1730; the static table itself is never changed.
        int[] p = new int[OUTLINE.length];
        for (int i = 0; i < p.length; i += 2)
        {
            p[i] = OUTLINE[i];
            p[i + 1] = 1762 - OUTLINE[i + 1];
        }
        Path path = new Path();
        // The 20 points are read in a fixed order: a start point, four curves of three points
        // each, and line segments between them. The last point repeats the first before close.
        path.moveTo(p[0], p[1]);
        path.cubicTo(p[2], p[3], p[4], p[5], p[6], p[7]);
        for (int i = 8; i <= 14; i += 2)
            path.lineTo(p[i], p[i + 1]);
        path.cubicTo(p[16], p[17], p[18], p[19], p[20], p[21]);
        path.lineTo(p[22], p[23]);
        path.cubicTo(p[24], p[25], p[26], p[27], p[28], p[29]);
        path.lineTo(p[30], p[31]);
        path.cubicTo(p[32], p[33], p[34], p[35], p[36], p[37]);
        path.lineTo(p[38], p[39]);
        path.close();
        return path;
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }

    /**
     * The icon filled in the note's colour and outlined in gray, scaled into its rectangle.
     */
    @Override
    public Vector createRenderObjs(XYRect devRect, int rotate, boolean clip)
    {
        Path path = getOutlinePath();
        Matrix m = new Matrix();
        // The icon spans 1998 by 1762 units, and this scale maps it onto the rectangle. For a
        // 39.96 by 35.24 rectangle both factors are 0.02, so the x of 1962 lands 39.24 right of
        // devRect.x.
        m.setScale(devRect.width / 1998f, devRect.height / 1762f);
        m.postTranslate(devRect.x, devRect.y);
        path.transform(m);
        Vector objs = new Vector();
        // Without a valid note colour the body falls back to yellow, and OR-ing in 0xFF000000
        // forces full alpha, so transparency comes only from the opacity step below.
        PdfColor fill = getForeColor().isValid() ? getForeColor() : new PdfColor(0xFFFFFF00);
        PathObj body = new PathObj(devRect, fill.intValue() | 0xFF000000, 0, path, 1, 11, null, null, null);
        // The outline reuses the same path, in a fixed dark gray at width 2.
        PathObj line = new PathObj(devRect, 0xFF444444, 2, path, 2, 11, null, null, null);
        if (opacity != 100)
        {
            body.setFillOpacity(opacity / 100.0);
            line.setFillOpacity(opacity / 100.0);
        }
        objs.addElement(body);
        objs.addElement(line);
        return objs;
    }
}
