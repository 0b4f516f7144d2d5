package com.qo.android.am.pdflib.pdf;

import java.util.Arrays;

/**
 * A stream over bytes held in memory.
 */
public class MemStream extends PDFStream
{
    public MemStream(byte[] buf, int start, int len, PDFDict dict)
    {
        super(dict, Arrays.copyOfRange(buf, start, start + len));
    }
}
