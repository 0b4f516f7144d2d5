// Stand-in for the PDF renderer's simple (8-bit) font (the renderer is outside code): the glyph
// names of its 256 codes, from the built-in table of its name and the /Differences of its
// /Encoding dictionary. The base-14 fonts have glyph boxes for placing marks.
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.RgxFont;

public class Gfx8BitFont extends GfxFont
{
    private static final String[] BASE14 = { "Courier", "Helvetica", "Times", "Symbol", "ZapfDingbats" };

    private final String[] encoding;
    private boolean hasDifferences;

    Gfx8BitFont(String tag, String name, int type, PDFDict dict)
    {
        super(tag, name, type);
        String[] builtIn = name.equals("Symbol") ? FontEncodingTables.symbolEncoding
                : name.equals("ZapfDingbats") ? FontEncodingTables.zapfDingbatsEncoding
                        : FontEncodingTables.PDFDocEncoding;
        encoding = builtIn.clone();
        Object enc = dict == null ? null : dict.lookup("/Encoding");
        Object diffs = enc instanceof PDFDict ? ((PDFDict) enc).lookup("/Differences") : null;
        if (diffs instanceof PDFArray)
        {
            PDFArray a = (PDFArray) diffs;
            int code = 0;
            for (int i = 0; i < a.getLength(); i++)
            {
                Object o = a.get(i);
                if (o instanceof Integer)
                    code = (Integer) o;
                else if (o instanceof String && code < 256)
                    encoding[code++] = ((String) o).substring(1);
            }
            hasDifferences = true;
        }
        for (String b : BASE14)
            if (name.startsWith(b))
                rgxFont = new RgxFont(200, 175);
    }

    public String[] getEncoding()
    {
        return encoding;
    }

    public boolean getHasDifferences()
    {
        return hasDifferences;
    }
}
