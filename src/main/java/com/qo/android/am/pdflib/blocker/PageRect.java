package com.qo.android.am.pdflib.blocker;

import com.qo.android.am.pdflib.render.XYRect;

import java.util.Vector;

/**
 * Rectangles on one page, in device units: a search hit, or the caret to keep in view.
 */
public class PageRect
{
    public final Vector<XYRect> rects;
    public final int pageNum;

    public PageRect(Vector<XYRect> rects, int pageNum)
    {
        this.rects = rects;
        this.pageNum = pageNum;
    }

    /**
     * The smallest rectangle holding them all.
     */
    public XYRect getBounds()
    {
        XYRect b = null;
        for (XYRect r : rects)
        {
            if (b == null)
                b = new XYRect(r);
            else
            {
                int x2 = Math.max(b.x + b.width, r.x + r.width), y2 = Math.max(b.y + b.height, r.y + r.height);
                b.x = Math.min(b.x, r.x);
                b.y = Math.min(b.y, r.y);
                b.width = x2 - b.x;
                b.height = y2 - b.y;
            }
        }
        return b == null ? new XYRect() : b;
    }
}
