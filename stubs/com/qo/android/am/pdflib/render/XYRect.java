// Stand-in for the PDF renderer's rectangle (the renderer is outside code): x, y, width and height
// in device or user units; width and height may be negative (lines).
package com.qo.android.am.pdflib.render;

public class XYRect
{
    public int x, y, width, height;

    public XYRect()
    {
    }

    public XYRect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public XYRect(XYRect r)
    {
        this(r.x, r.y, r.width, r.height);
    }

    @Override
    public String toString()
    {
        return "XYRect(" + x + "," + y + " " + width + "x" + height + ")";
    }
}
