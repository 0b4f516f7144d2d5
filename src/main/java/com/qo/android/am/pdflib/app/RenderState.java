package com.qo.android.am.pdflib.app;

import com.qo.android.am.pdflib.pdf.CpdfRender;

/**
 * What the view shows: the current page (from 1), read mode, the view's rotation, the renderer
 * and the page layout.
 */
public class RenderState
{
    public int pageNum = 1;
    public boolean readMode;
    public int rotation;
    public CpdfRender pdfRender;
    public PageLayout rc;
}
