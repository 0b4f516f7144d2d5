// Stand-in for the PDF renderer's ToUnicode map (the renderer is outside code): codes 0-255 are
// PDFDocEncoding, so a Unicode char maps back to its byte there, or to 0 when it has none.
package com.qo.android.am.pdflib.pdf;

public class CharCodeToUnicode
{
    public int mapToCharCode(int unicode)
    {
        if (unicode < 256 && PDFDocEncoding.enc[unicode] == unicode)
            return unicode;
        for (int c = 0; c < 256; c++)
            if (PDFDocEncoding.enc[c] == unicode)
                return c;
        return 0;
    }
}
