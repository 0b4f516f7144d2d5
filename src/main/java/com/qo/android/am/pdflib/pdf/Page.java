/*
 * Holds one page of the page tree, with the inherited media box and rotation already passed in by
 * Catalog. The annotation list is built on first request and then kept. getContents decodes and
 * joins the content streams anew on each call.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One page: its dictionary, media box (in points), rotation and annotations.
 */
public class Page
{
    private final int num;
    private final PDFRef ref;
    private final PDFDict dict;
    private final float[] mediaBox;
    private final int rotate;
    private Annots annots;

    Page(int num, PDFRef ref, PDFDict dict, PDFArray box, int rotate)
    {
        this.num = num;
        this.ref = ref;
        this.dict = dict;
        // Normalizes the rotation to 0-359 even for negative values, e.g. -90 gives 270 and 450
        // gives 90.
        this.rotate = ((rotate % 360) + 360) % 360;
        // Without a four-element box, 0 0 612 792 is used. An element that is not a number keeps
        // its value from this default.
        mediaBox = new float[] { 0, 0, 612, 792 };
        if (box != null && box.getLength() == 4)
        {
            for (int i = 0; i < 4; i++)
                if (box.get(i) instanceof Number)
                    mediaBox[i] = ((Number) box.get(i)).floatValue();
        }
    }

    public int getNum()
    {
        return num;
    }

    public PDFRef getRef()
    {
        return ref;
    }

    public PDFDict getDict()
    {
        return dict;
    }

    /**
     * x0, y0, x1, y1 in points.
     */
    public float[] getMediaBox()
    {
        // A copy, so callers cannot change the page's box.
        return mediaBox.clone();
    }

    public int getRotate()
    {
        return rotate;
    }

    /**
     * The /Annots array, resolved; null when the page has none.
     */
    public Object getAnnots()
    {
        return dict.lookup("/Annots");
    }

    public Annots getAnnotsList()
    {
        if (annots == null)
            annots = new Annots(getAnnots() instanceof PDFArray ? (PDFArray) getAnnots() : null);
        return annots;
    }

    /**
     * The content streams, decoded and joined.
     */
    public byte[] getContents()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object c = dict.lookup("/Contents");
        if (c instanceof PDFArray)
        {
            PDFArray a = (PDFArray) c;
            for (int i = 0; i < a.getLength(); i++)
                append(out, a.get(i));
        }
        else
            append(out, c);
        return out.toByteArray();
    }

    private static void append(ByteArrayOutputStream out, Object o)
    {
        if (o instanceof PDFStream)
        {
            try
            {
                out.write(((PDFStream) o).readAll());
                // A newline after each stream keeps the last token of one stream from running into
                // the first token of the next.
                out.write('\n');
            }
            catch (IOException e)
            {
                // an undecodable stream shows nothing
            }
        }
    }
}
