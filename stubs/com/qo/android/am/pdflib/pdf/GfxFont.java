// Stand-in for the PDF renderer's font engine (the renderer is outside code): a font known by
// name only, with fixed metrics (every glyph 500/1000 wide, 600 for Courier, 800 for the
// ZapfDingbats marks), a 718 ascent and the Helvetica bounding box. Simple fonts are Gfx8BitFonts;
// Type0 fonts are CID fonts.
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.RgxFont;

public class GfxFont
{
    public String rsrcName;
    public RgxFont rgxFont;
    public int[] charToGlyphTable;
    public float glyphBoxHeight;

    protected String name;
    protected int type;
    private int fontSrc;
    private final int width;
    private final CharCodeToUnicode toUnicode = new CharCodeToUnicode();

    protected GfxFont(String tag, String name, int type)
    {
        this.rsrcName = tag != null && tag.startsWith("/") ? tag.substring(1) : tag;
        this.name = name;
        this.type = type;
        width = name.startsWith("Courier") ? 600 : name.equals("ZapfDingbats") ? 800 : 500;
    }

    /**
     * The font of a font dictionary: its /BaseFont names it, its /Subtype tells simple from
     * composite (Type0) and Type3 (type 5).
     */
    public static GfxFont makeFont(XRef xref, String tag, PDFRef ref, PDFDict dict)
    {
        Object base = dict == null ? null : dict.lookup("/BaseFont");
        String name = base instanceof String ? ((String) base).substring(1) : "Helvetica";
        Object subtype = dict == null ? null : dict.lookup("/Subtype");
        if ("/Type0".equals(subtype))
            return new GfxFont(tag, name, 7);
        return new Gfx8BitFont(tag, name, "/Type3".equals(subtype) ? 5 : 1, dict);
    }

    public String getOrigName()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public float getMissingWidth()
    {
        return width;
    }

    public int getType()
    {
        return type;
    }

    public int getFontSrc()
    {
        return fontSrc;
    }

    public void setFontSrc(int fontSrc)
    {
        this.fontSrc = fontSrc;
    }

    public int getFlags()
    {
        return name.equals("Symbol") || name.equals("ZapfDingbats") ? 4 : 32;
    }

    public float[] getFontMatrix()
    {
        return new float[] { 0.001f, 0, 0, 0.001f, 0, 0 };
    }

    public float[] getFontBBox()
    {
        return new float[] { -166, -225, 1000, 931 };
    }

    public int getAscent()
    {
        return 718;
    }

    /**
     * Widths of len codes from pos at the given size (device units), into out.
     */
    public void getGlyphWidths(char[] codes, int pos, int len, int size, float[] out)
    {
        for (int i = 0; i < len; i++)
            out[i] = codes[pos + i] < 32 && codes[pos + i] != '\n' ? 0 : width * size / 1000f;
    }

    public CharCodeToUnicode getToUnicode()
    {
        return toUnicode;
    }

    public boolean isCIDFont()
    {
        return type == 7;
    }
}
