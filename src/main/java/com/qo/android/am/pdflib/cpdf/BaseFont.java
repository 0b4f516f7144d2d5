package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.CharCodeToUnicode;
import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.GfxFont;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.render.FontObj;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A font of a text box: its metrics for layout, and the objects that define it in the file. A
 * font made by name (source 2) is written with the annotation; one taken from the page's renderer
 * (source 1) is already in the file. Fonts are shared per renderer through a FontCache.
 */
abstract class BaseFont
{
    private static final Map<CpdfRender, FontCache> caches = new WeakHashMap<CpdfRender, FontCache>();

    FontObj fontObj;
    String name;
    String encoding;
    List refs = new ArrayList();
    private final float size;
    private final int source;
    private boolean dirty = true;
    private float missingWidth;

    BaseFont(FontObj fontObj, CpdfRender pdf)
    {
        this.fontObj = fontObj;
        this.name = fontObj.gfxFont.getName();
        this.size = fontObj.fontSize / PdfUtils.SCALE_USER_TO_DEV;
        this.source = 1;
    }

    BaseFont(String name, float size, int argb, String enc, CpdfRender pdf)
    {
        this.name = name;
        this.encoding = enc;
        this.size = size;
        this.source = 2;
        GfxFont gfxFont = GfxFont.makeFont(null, "/" + getRsrcName(), null, makeFontDict(1));
        int devSize = (int) (size * PdfUtils.SCALE_USER_TO_DEV + 0.5f);
        int key = (getRsrcName() + "/" + devSize + "/" + argb).hashCode();
        fontObj = pdf.fontObjCacheGet(key);
        if (fontObj == null)
        {
            fontObj = new FontObj(devSize, argb, true, false, 0, 0.0f, 100, 0, 0, 100, 0, gfxFont, key);
            pdf.fontObjCachePut(key, fontObj);
        }
    }

    private static FontCache cache(CpdfRender pdf)
    {
        FontCache cache = caches.get(pdf);
        if (cache == null)
        {
            cache = new FontCache();
            caches.put(pdf, cache);
        }
        return cache;
    }

    static BaseFont getInstance(FontObj fontObj, CpdfRender pdf)
    {
        BaseFont font = cache(pdf).find(fontObj);
        if (font == null)
        {
            String fontName = fontObj.gfxFont.getName();
            font = fontObj.gfxFont.isCIDFont() ? new FontType0(fontObj, pdf)
                    : FontBase14.isBase14Font(fontName) ? new FontBase14(fontObj, pdf) : new FontType1(fontObj, pdf);
            cache(pdf).add(font);
        }
        return font;
    }

    /**
     * A font by name; an encoding other than WinAnsiEncoding is a CJK CMap and gives a Type0 font.
     */
    static BaseFont getInstance(String name, float size, int argb, String enc, CpdfRender pdf)
    {
        BaseFont font = cache(pdf).find(name, size, argb, enc);
        if (font == null)
        {
            font = enc != null && !enc.equals("WinAnsiEncoding") ? new FontType0(name, size, argb, enc, pdf)
                    : FontBase14.isBase14Font(name) ? new FontBase14(name, size, argb, enc, pdf)
                            : new FontType1(name, size, argb, enc, pdf);
            cache(pdf).add(font);
        }
        return font;
    }

    static BaseFont getInstance(String name, float size, int argb, int pageNum, CpdfRender pdf)
    {
        return getInstance(name, size, argb, "WinAnsiEncoding", pdf);
    }

    void addRef(PDFRef ref)
    {
        refs.add(ref);
    }

    void clearRefs()
    {
        refs.clear();
    }

    public int getNumRefs()
    {
        return 1;
    }

    PDFRef getRef()
    {
        return getRef(0);
    }

    PDFRef getRef(int i)
    {
        return i < refs.size() ? (PDFRef) refs.get(i) : null;
    }

    int getSource()
    {
        return source;
    }

    boolean isDirty()
    {
        return dirty;
    }

    void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    String getRsrcName()
    {
        return name;
    }

    String getBaseFontName()
    {
        return name;
    }

    float getSize()
    {
        return size;
    }

    FontObj getFontObj()
    {
        return fontObj;
    }

    int getFontHeight()
    {
        return fontObj.fontSize;
    }

    int getAscent()
    {
        int ascent = fontObj.gfxFont.getAscent();
        if (ascent == 0)
        {
            ascent = (int) fontObj.gfxFont.getFontBBox()[3];
            if (ascent == 0)
                ascent = 1000;
        }
        return (ascent * fontObj.fontSize + 500) / 1000;
    }

    int getLineSpacing(int lineSpacing)
    {
        return lineSpacing != 0 ? (int) ((lineSpacing * 4.16666667f + 50f) / 100f) : getFontHeight() * 12 / 10;
    }

    /**
     * The width of a char the font has no width for: the font's own, else the mean of the average
     * and widest of widths, else three fifths of the size.
     */
    float getMissingWidth(float[] widths)
    {
        if (missingWidth == 0)
        {
            missingWidth = fontObj.gfxFont.getMissingWidth() * fontObj.fontSize / 1000;
            if (missingWidth == 0)
            {
                float avg = 0, max = 0;
                for (float w : widths)
                {
                    avg += w;
                    max = Math.max(max, w);
                }
                missingWidth = widths.length == 0 ? 0 : (avg / widths.length + max) / 2;
                if (missingWidth == 0)
                    missingWidth = fontObj.fontSize * 3 / 5f;
            }
        }
        return missingWidth;
    }

    float[] getGlyphWidths(char[] codes, int pos, int len)
    {
        float[] widths = new float[len];
        fontObj.gfxFont.getGlyphWidths(codes, pos, len, fontObj.fontSize, widths);
        return widths;
    }

    /**
     * The font's codes for the chars of s; a char beyond 0xFF without a code becomes 164, or 0
     * when control is set.
     */
    char[] mapToCharCode(String s, boolean control)
    {
        char[] codes = s.toCharArray();
        CharCodeToUnicode toUnicode = fontObj.gfxFont.getToUnicode();
        for (int i = 0; i < codes.length; i++)
        {
            if (codes[i] > 0xff && !fontObj.gfxFont.isCIDFont())
            {
                int c = toUnicode.mapToCharCode(codes[i]);
                codes[i] = (char) (c == 0 && !control ? 164 : c);
            }
        }
        return codes;
    }

    protected void appendToDict(PDFDict dict, String key, Object value)
    {
        dict.put(key, value);
    }

    protected String getBaseEncoding()
    {
        return "WinAnsiEncoding";
    }

    protected String getSubtype()
    {
        return "Type1";
    }

    protected abstract PDFDict makeFontDict(int pageNumber);

    /**
     * Writes object refNo of the font ("num gen obj ... endobj") under refs.get(refNo).
     */
    protected abstract void renderToStream(int refNo, DataOutputStream dos) throws IOException;
}
