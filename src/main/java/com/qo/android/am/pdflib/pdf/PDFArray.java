/*
 * Holds a PDF array's elements in order, along with the XRef used to resolve references on access.
 * toString writes the elements back in PDF syntax through PDFDict.toPdf, separated by single
 * spaces.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF array. get resolves references, getNF does not; both give null past the end.
 */
public class PDFArray
{
    private final XRef xref;
    private final List<Object> list = new ArrayList<Object>();

    public PDFArray(XRef xref)
    {
        this.xref = xref;
    }

    public int getLength()
    {
        return list.size();
    }

    public Object get(int i)
    {
        Object o = getNF(i);
        // Without an XRef, a reference comes back unresolved.
        if (o instanceof PDFRef && xref != null)
            o = xref.fetch((PDFRef) o);
        return o;
    }

    public Object getNF(int i)
    {
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    public void add(Object o)
    {
        list.add(o);
    }

    /**
     * Boxes the int so it is stored the same way as a parsed integer.
     */
    public void add(int i)
    {
        list.add(Integer.valueOf(i));
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++)
        {
            if (i > 0)
                b.append(' ');
            b.append(PDFDict.toPdf(list.get(i)));
        }
        return b.append(']').toString();
    }
}
