package com.qo.android.am.pdflib.app;

import com.qo.android.am.pdflib.render.XYRect;

/**
 * The pages of the document stacked from top to bottom, in device units (300 dpi), with a gap
 * around each. User units are 1/100 point (7200 per inch).
 */
public class PageLayout
{
    static final int GAP = 40;

    public int hDevDPI = 300, hUserDPI = 7200, vDevDPI = 300, vUserDPI = 7200;

    private final RenderView rv;
    private final int[] tops;
    private final XYRect[] sizes;
    private int width;

    PageLayout(RenderView rv, int numPages)
    {
        this.rv = rv;
        tops = new int[numPages + 2];
        sizes = new XYRect[numPages + 1];
        int y = GAP;
        for (int p = 1; p <= numPages; p++)
        {
            sizes[p] = rv.getRenderState().pdfRender.getDevRect(p);
            tops[p] = y;
            y += sizes[p].height + GAP;
            width = Math.max(width, sizes[p].width + 2 * GAP);
        }
        tops[numPages + 1] = y;
    }

    /**
     * The page's size in device units, at (0, 0).
     */
    public XYRect getDevRect(int page)
    {
        return new XYRect(sizes[page]);
    }

    int getPageTop(int page)
    {
        return tops[page];
    }

    int getPageLeft(int page)
    {
        return (width - sizes[page].width) / 2;
    }

    int getWidth()
    {
        return width;
    }

    int getHeight()
    {
        return tops[tops.length - 1];
    }

    public boolean isHorizontalLayout()
    {
        return false;
    }

    public boolean isVerticalLayout()
    {
        return true;
    }

    /**
     * The page that fills most of the view.
     */
    public int getMostVisiblePage(Object unused)
    {
        int best = 1, bestArea = -1;
        for (int p = 1; p < sizes.length; p++)
        {
            int top = Math.max(rv.getScreenPoint(p, 0, 0).y, rv.getVisibleTop());
            int bottom = Math.min(rv.getScreenPoint(p, 0, sizes[p].height).y, rv.getVisibleBottom());
            if (bottom - top > bestArea)
            {
                bestArea = bottom - top;
                best = p;
            }
        }
        return best;
    }
}
