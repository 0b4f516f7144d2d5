// Stand-in for the PDF renderer's glyph-name tables (the renderer is outside code). PDFDocEncoding
// holds the glyph names of that encoding; the Symbol and ZapfDingbats tables name each code by its
// number, which is all the stand-in fonts need to map their codes.
package com.qo.android.am.pdflib.pdf;

public class FontEncodingTables
{
    public static final String[] PDFDocEncoding = new String[256];
    public static final String[] symbolEncoding = numbered("s");
    public static final String[] zapfDingbatsEncoding = numbered("a");

    private static final String NAMES =
            "24/breve/caron/circumflex/dotaccent/hungarumlaut/ogonek/ring/tilde"
            + " 32/space/exclam/quotedbl/numbersign/dollar/percent/ampersand/quotesingle/parenleft/parenright"
            + "/asterisk/plus/comma/hyphen/period/slash/zero/one/two/three/four/five/six/seven/eight/nine/colon"
            + "/semicolon/less/equal/greater/question/at/A/B/C/D/E/F/G/H/I/J/K/L/M/N/O/P/Q/R/S/T/U/V/W/X/Y/Z"
            + "/bracketleft/backslash/bracketright/asciicircum/underscore/grave/a/b/c/d/e/f/g/h/i/j/k/l/m/n/o/p"
            + "/q/r/s/t/u/v/w/x/y/z/braceleft/bar/braceright/asciitilde"
            + " 128/bullet/dagger/daggerdbl/ellipsis/emdash/endash/florin/fraction/guilsinglleft/guilsinglright"
            + "/minus/perthousand/quotedblbase/quotedblleft/quotedblright/quoteleft/quoteright/quotesinglbase"
            + "/trademark/fi/fl/Lslash/OE/Scaron/Ydieresis/Zcaron/dotlessi/lslash/oe/scaron/zcaron"
            + " 160/Euro/exclamdown/cent/sterling/currency/yen/brokenbar/section/dieresis/copyright/ordfeminine"
            + "/guillemotleft/logicalnot/.notdef/registered/macron/degree/plusminus/twosuperior/threesuperior"
            + "/acute/mu/paragraph/periodcentered/cedilla/onesuperior/ordmasculine/guillemotright/onequarter"
            + "/onehalf/threequarters/questiondown/Agrave/Aacute/Acircumflex/Atilde/Adieresis/Aring/AE/Ccedilla"
            + "/Egrave/Eacute/Ecircumflex/Edieresis/Igrave/Iacute/Icircumflex/Idieresis/Eth/Ntilde/Ograve/Oacute"
            + "/Ocircumflex/Otilde/Odieresis/multiply/Oslash/Ugrave/Uacute/Ucircumflex/Udieresis/Yacute/Thorn"
            + "/germandbls/agrave/aacute/acircumflex/atilde/adieresis/aring/ae/ccedilla/egrave/eacute/ecircumflex"
            + "/edieresis/igrave/iacute/icircumflex/idieresis/eth/ntilde/ograve/oacute/ocircumflex/otilde"
            + "/odieresis/divide/oslash/ugrave/uacute/ucircumflex/udieresis/yacute/thorn/ydieresis";

    static
    {
        for (String group : NAMES.split(" "))
        {
            String[] parts = group.split("/");
            int code = Integer.parseInt(parts[0]);
            for (int i = 1; i < parts.length; i++)
                PDFDocEncoding[code++] = parts[i];
        }
    }

    private static String[] numbered(String prefix)
    {
        String[] t = new String[256];
        for (int c = 32; c < 255; c++)
            if (c < 127 || c > 160)
                t[c] = prefix + c;
        return t;
    }
}
