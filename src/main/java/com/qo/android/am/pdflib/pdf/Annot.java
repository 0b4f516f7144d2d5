/*
 * Pairs an annotation dictionary with its object reference; both are fixed at construction within
 * this package and only read afterwards.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * One annotation dictionary and its reference.
 */
public class Annot
{
    private final PDFDict dict;
    private final PDFRef ref;

    Annot(PDFDict dict, PDFRef ref)
    {
        this.dict = dict;
        this.ref = ref;
    }

    public PDFDict getDict()
    {
        return dict;
    }

    public PDFRef getRef()
    {
        return ref;
    }
}
