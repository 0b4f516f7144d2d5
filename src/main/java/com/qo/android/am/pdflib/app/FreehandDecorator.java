package com.qo.android.am.pdflib.app;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;

/**
 * The frame and handles of a freehand drawing; it moves and resizes as any drawing does.
 */
class FreehandDecorator extends AnnotDecorator
{
    FreehandDecorator(AnnotSelector selector, RenderView rv, PdfAnnot annot)
    {
        super(selector, rv, annot);
    }
}
