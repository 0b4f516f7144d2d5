/*
 * Describes one of the fourteen standard PDF fonts, recognised by either its full name or a short
 * resource name. For every font except Symbol and ZapfDingbats it builds an /Encoding dictionary:
 * StandardEncoding as the base, changed by a fixed /Differences array. getNumRefs and
 * getEncodingObject agree on this: those two fonts need one reference, and the others need a
 * second one holding the encoding dictionary.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.CpdfRender;
import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFDict;
import com.qo.android.am.pdflib.pdf.PDFObject;
import com.qo.android.am.pdflib.render.FontObj;
import com.qo.android.am.pdflib.render.RgxFont;
import com.qo.android.am.pdflib.render.XYRect;

class FontBase14
        extends FontType1
{
    /**
     * Parallel to rsrcNames: entry k of one table and entry k of the other name the same font, and
     * base14Index relies on both holding 14 entries.
     */
    private static String[] fontNames = new String[] {"Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
            "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
            "Times", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Symbol", "ZapfDingbats"};
    public static String[] rsrcNames = new String[] {"Cour", "CoBl", "CoOb", "CoBO",
            "Helv", "HeBl", "HeOb", "HeBO",
            "Times", "TiBl", "TiIt", "TiBI", "Symb", "ZaDb"};
    /**
     * Uses the PDF Differences layout: a number sets a code, and each following name takes the
     * next code. For example, "24" then "/breve", "/caron" maps 24 and 25, and the 64 names after
     * "192" fill codes 192 through 255.
     */
    private static String[] differences = new String[] {
            "24", "/breve", "/caron", "/circumflex", "/dotaccent", "/hungarumlaut", "/ogonek", "/ring", "/tilde",
            "39", "/quotesingle",
            "96", "/grave",
            "128", "/bullet", "/dagger", "/daggerdbl", "/ellipsis", "/emdash", "/endash", "/florin", "/fraction", "/guilsinglleft", "/guilsinglright", "/minus", "/perthousand", "/quotedblbase", "/quotedblleft", "/quotedblright", "/quoteleft", "/quoteright", "/quotesinglbase", "/trademark", "/fi", "/fl", "/Lslash", "/OE", "/Scaron", "/Ydieresis", "/Zcaron", "/dotlessi", "/lslash", "/oe", "/scaron", "/zcaron",
            "160", "/Euro",
            "164", "/currency",
            "166", "/brokenbar",
            "168", "/dieresis", "/copyright", "/ordfeminine",
            "172", "/logicalnot", "/.notdef", "/registered", "/macron", "/degree", "/plusminus", "/twosuperior", "/threesuperior", "/acute", "/mu",
            "183", "/periodcentered", "/cedilla", "/onesuperior", "/ordmasculine",
            "188", "/onequarter", "/onehalf", "/threequarters",
            "192", "/Agrave", "/Aacute", "/Acircumflex", "/Atilde", "/Adieresis", "/Aring", "/AE", "/Ccedilla", "/Egrave", "/Eacute", "/Ecircumflex", "/Edieresis", "/Igrave", "/Iacute", "/Icircumflex", "/Idieresis", "/Eth", "/Ntilde", "/Ograve", "/Oacute", "/Ocircumflex", "/Otilde", "/Odieresis", "/multiply", "/Oslash", "/Ugrave", "/Uacute", "/Ucircumflex", "/Udieresis", "/Yacute", "/Thorn", "/germandbls",
            "/agrave", "/aacute", "/acircumflex", "/atilde", "/adieresis", "/aring", "/ae", "/ccedilla", "/egrave", "/eacute", "/ecircumflex", "/edieresis", "/igrave", "/iacute", "/icircumflex", "/idieresis", "/eth", "/ntilde", "/ograve", "/oacute", "/ocircumflex", "/otilde", "/odieresis", "/divide", "/oslash", "/ugrave", "/uacute", "/ucircumflex", "/udieresis", "/yacute", "/thorn", "/ydieresis"
    };

    FontBase14(FontObj fontObjIn, CpdfRender rr)
    {
        super(fontObjIn, rr);
    }

    FontBase14(String name, float fontSize, int color, String ext, CpdfRender rr)
    {
        // The ext argument is not forwarded; null goes to the superclass instead.
        super(name, fontSize, color, null, rr);
    }

    /**
     * Linear scan matching either name table, returning -1 when nothing matches. getRsrcName and
     * getBaseFontName index with this result directly, so they need name to be a base-14 name.
     */
    static private int base14Index(String name)
    {
        for(int k = 0; k < 14; k++)
        {
            if(name.equals(fontNames[k]) || name.equals(rsrcNames[k]))
                return k;
        }
        return -1;
    }

/*---------------------------------------------------------------------------*/

    static boolean isBase14Font(String name)
    {
        return base14Index(name) != -1;
    }

/*---------------------------------------------------------------------------*/

    PDFArray getDifferencesArray()
    {
        PDFArray difArray = null;
        // The check uses the exact names "Symbol" and "ZapfDingbats". Numeric entries become
        // Integer, and glyph names keep their leading slash.
        if(!name.equals("Symbol") && !name.equals("ZapfDingbats"))
        {
            difArray = new PDFArray(null);
            for(String str : differences)
            {
                if(Character.isDigit(str.charAt(0)))
                    difArray.add(new Integer(str));
                else
                    difArray.add(str);
            }
        }
        return difArray;
    }

    @Override
    protected Object getEncodingObject(int objNo)
    {
        Object encObj = null;
        if(!name.equals("Symbol") && !name.equals("ZapfDingbats"))
        {
            // Object 1 is built fresh here; any other number returns whatever refs holds at 1.
            if(objNo == 1)
                encObj = makeEncodingDict();
            else
                encObj = refs.get(1);
        }
        return encObj;
    }

    /**
     * Returns null for the two symbol fonts, because getDifferencesArray gives null for them.
     */
    protected PDFDict makeEncodingDict()
    {
        PDFDict encDict = null;
        PDFArray difArray = getDifferencesArray();
        if(difArray != null)
        {
            encDict = new PDFDict(null);
            PDFObject obj = new PDFObject();
            obj.obj = "/Encoding";
            encDict.add("/Type", obj);
            obj.type = 7;
            obj.obj = difArray;
            encDict.add("/Differences", obj);
            obj.type = 8;
        }
        return encDict;
    }

/*---------------------------------------------------------------------------*/

    @Override
    public int getNumRefs()
    {
        // Must agree with getEncodingObject, which yields an encoding only for the non-symbol
        // fonts.
        return (name.equals("Symbol") || name.equals("ZapfDingbats")) ? 1 : 2;
    }

    @Override
    String getRsrcName()
    {
        return rsrcNames[base14Index(name)];
    }
    
    @Override
    String getBaseFontName()
    {
        return fontNames[base14Index(name)];
    }

    /**
     * Each size scales the glyph's Ws or Hs entry by fontSize/250. For example, Ws of 500 at size
     * 12 gives a width of 24. ch is used directly as the table index.
     */
    XYRect getGlyphRect(char ch)
    {
        XYRect rect = new XYRect();
        RgxFont rf = fontObj.gfxFont.rgxFont;
        rect.width = rf.edgeSet.Ws[ch] * fontObj.fontSize / 250;
        rect.height = rf.edgeSet.Hs[ch] * fontObj.fontSize / 250;
        return rect;
    }

    @Override
    protected String getBaseEncoding()
    {
        return "StandardEncoding";
    }
    
    /**
     * Builds a new dictionary on every call; nothing is cached.
     */
    @Override
    PDFDict getAssociatedDict()
    {
        return makeEncodingDict();
    }
}
