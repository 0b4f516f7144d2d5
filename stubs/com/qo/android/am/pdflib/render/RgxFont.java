// Stand-in for the PDF renderer's glyph rasterizer font (the renderer is outside code): only the
// glyph box sizes per code, in 1/250 of the font size, that check-box marks are placed with.
package com.qo.android.am.pdflib.render;

public class RgxFont
{
    public final EdgeSet edgeSet = new EdgeSet();

    public RgxFont(int width, int height)
    {
        for (int c = 32; c < 256; c++)
        {
            edgeSet.Ws[c] = width;
            edgeSet.Hs[c] = height;
        }
    }

    public static class EdgeSet
    {
        public final int[] Ws = new int[256];
        public final int[] Hs = new int[256];
    }
}
