// Stand-in for the PDF renderer's point (the renderer is outside code).
package com.qo.android.am.pdflib.render;

public class XYPoint
{
    public int x, y;

    public XYPoint()
    {
    }

    public XYPoint(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
