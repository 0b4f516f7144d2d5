package com.qo.android.am.pdflib.pdf;

/**
 * PDFDocEncoding: the Unicode value of each byte of a text string without a byte order mark.
 */
public class PDFDocEncoding
{
    public static final char[] enc = new char[256];

    static
    {
        for (int i = 0; i < 256; i++)
            enc[i] = (char) i;
        String low = "\u02D8\u02C7\u02C6\u02D9\u02DD\u02DB\u02DA\u02DC";
        for (int i = 0; i < low.length(); i++)
            enc[0x18 + i] = low.charAt(i);
        String high = "\u2022\u2020\u2021\u2026\u2014\u2013\u0192\u2044\u2039\u203A\u2212\u2030\u201E\u201C\u201D"
                + "\u2018\u2019\u201A\u2122\uFB01\uFB02\u0141\u0152\u0160\u0178\u017D\u0131\u0142\u0153\u0161\u017E";
        for (int i = 0; i < high.length(); i++)
            enc[0x80 + i] = high.charAt(i);
        enc[0x9F] = 0;
        enc[0xA0] = '\u20AC';
        enc[0xAD] = 0;
    }
}
