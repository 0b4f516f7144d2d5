/*
 * A decorator that draws nothing, never reports a handle hit and ignores drag updates, so touches
 * on the annotation start no gesture.
 */
package com.qo.android.am.pdflib.app;

import android.graphics.Canvas;
import android.graphics.Point;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;

class StaticDecorator extends AnnotDecorator
{
    final AnnotSelector selector;

    StaticDecorator(AnnotSelector selector, RenderView rv, PdfAnnot annot)
    {
        super(selector, rv, annot);
        this.selector = selector;
    }

    @Override
    protected void draw(Canvas canvas)
    {
    }

    @Override
    protected void drawHandles(Canvas canvas)
    {
    }

    @Override
    protected ActionHandle hitTest(int x, int y)
    {
        return null;
    }

    @Override
    protected void updateRect(Point devPt)
    {
    }
}
