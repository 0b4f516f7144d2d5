package com.qo.android.am.pdflib.pdf;

import java.io.IOException;

/**
 * A stream of an encrypted file: yields its bytes decrypted with the key of its object.
 */
public class DecryptStream extends PDFStream
{
    private final XRef xref;
    private final int num, gen;
    private final byte[] raw;
    private byte[] decrypted;

    DecryptStream(PDFDict dict, byte[] raw, XRef xref, int num, int gen)
    {
        super(dict, null);
        this.raw = raw;
        this.xref = xref;
        this.num = num;
        this.gen = gen;
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        if (decrypted == null)
            decrypted = xref.decryptData(raw, num, gen);
        return decrypted;
    }
}
