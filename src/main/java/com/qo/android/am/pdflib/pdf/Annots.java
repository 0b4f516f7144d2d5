package com.qo.android.am.pdflib.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations of a page: the entries of its /Annots array that are indirect dictionaries.
 */
public class Annots
{
    private final List<Annot> list = new ArrayList<Annot>();

    Annots(PDFArray array)
    {
        for (int i = 0; array != null && i < array.getLength(); i++)
        {
            if (array.getNF(i) instanceof PDFRef && array.get(i) instanceof PDFDict)
                list.add(new Annot((PDFDict) array.get(i), (PDFRef) array.getNF(i)));
        }
    }

    public int getNumAnnots()
    {
        return list.size();
    }

    public Annot getAnnot(int i)
    {
        return list.get(i);
    }
}
