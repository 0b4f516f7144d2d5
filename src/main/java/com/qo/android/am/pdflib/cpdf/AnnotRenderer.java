package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.render.XYRect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Lays out a markup annotation: as render objects for the screen, and as the content stream of
 * its appearance.
 */
public class AnnotRenderer
{
    PdfAnnot annot;

    AnnotRenderer(PdfAnnot annot)
    {
        this.annot = annot;
    }

    protected void renderAppearanceStream(DataOutputStream out) throws IOException
    {
    }

    public Vector renderToObjects(XYRect rect, int rotate, boolean clip)
    {
        return new Vector();
    }

    /**
     * The appearance content stream; null when writing it fails.
     */
    public byte[] renderToStream(XYRect rect)
    {
        try
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            renderAppearanceStream(out);
            out.flush();
            return buf.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
