package com.qo.android.am.pdflib.pdf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The document catalog and its page tree, flattened into a list of pages. Page attributes that
 * the tree lets pages inherit (/MediaBox, /Rotate) are resolved here.
 */
public class Catalog
{
    private final XRef xref;
    private final PDFRef ref;
    private final PDFDict dict;
    private final List<Page> pages = new ArrayList<Page>();

    Catalog(XRef xref)
    {
        this.xref = xref;
        Object root = xref.getTrailerDict().get("/Root");
        ref = root instanceof PDFRef ? (PDFRef) root : null;
        Object d = ref != null ? xref.fetch(ref) : root;
        dict = d instanceof PDFDict ? (PDFDict) d : new PDFDict(xref);
        addPages(dict.lookupNF("/Pages"), null, 0, new HashSet<Object>());
    }

    private void addPages(Object node, PDFArray mediaBox, int rotate, Set<Object> seen)
    {
        if (node == null || !seen.add(node))
            return;
        Object o = node instanceof PDFRef ? xref.fetch((PDFRef) node) : node;
        if (!(o instanceof PDFDict))
            return;
        PDFDict d = (PDFDict) o;
        if (d.lookup("/MediaBox") instanceof PDFArray)
            mediaBox = (PDFArray) d.lookup("/MediaBox");
        if (d.lookup("/Rotate") instanceof Integer)
            rotate = (Integer) d.lookup("/Rotate");
        Object kids = d.lookup("/Kids");
        if (kids instanceof PDFArray)
        {
            PDFArray k = (PDFArray) kids;
            for (int i = 0; i < k.getLength(); i++)
                addPages(k.getNF(i), mediaBox, rotate, seen);
        }
        else
            pages.add(new Page(pages.size() + 1, node instanceof PDFRef ? (PDFRef) node : null, d, mediaBox,
                    rotate));
    }

    public PDFRef getRef()
    {
        return ref;
    }

    public PDFDict getDict()
    {
        return dict;
    }

    public int getNumPages()
    {
        return pages.size();
    }

    /**
     * Page pageNum, counted from 1; null outside the document.
     */
    public Page getPage(int pageNum)
    {
        return pageNum >= 1 && pageNum <= pages.size() ? pages.get(pageNum - 1) : null;
    }

    /**
     * The interactive form dictionary, or null. When it is an indirect object its reference is
     * put under the private key "AcroFormRef", which PdfForm takes out again.
     */
    public PDFDict getAcroForm()
    {
        Object form = dict.lookup("/AcroForm");
        if (!(form instanceof PDFDict))
            return null;
        Object formRef = dict.lookupNF("/AcroForm");
        if (formRef instanceof PDFRef)
            ((PDFDict) form).put("AcroFormRef", formRef);
        return (PDFDict) form;
    }
}
