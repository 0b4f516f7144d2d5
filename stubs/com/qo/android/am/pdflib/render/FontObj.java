// Stand-in for the PDF renderer's font instance (the renderer is outside code): a font at one
// size (device units) and colour, keyed by hashCode in the renderer's font cache.
package com.qo.android.am.pdflib.render;

import com.qo.android.am.pdflib.pdf.GfxFont;

public class FontObj
{
    public int fontSize;
    public int color;
    public GfxFont gfxFont;
    public int hashCode;

    public FontObj(int fontSize, int color, boolean antiAlias, boolean vertical, int rotation, float skew, int hScale,
            int charSpace, int wordSpace, int vScale, int rise, GfxFont gfxFont, int hashCode)
    {
        this.fontSize = fontSize;
        this.color = color;
        this.gfxFont = gfxFont;
        this.hashCode = hashCode;
    }
}
