package com.qo.android.am.pdflib.pdf;

import java.io.IOException;

/**
 * A FastFlateStream decoded in memory, with a dictionary that tells the decoded /Length and names
 * no filter, so that the bytes can be read by their /Length and written back as they are.
 */
public class WrapFastFlateStream extends PDFStream
{
    public WrapFastFlateStream(FastFlateStream stream)
    {
        this(stream.getDict(), decode(stream));
    }

    private WrapFastFlateStream(PDFDict dict, byte[] data)
    {
        super(WrapDecryptStream.decodedDict(dict, data.length, true), data);
    }

    static byte[] decode(PDFStream stream)
    {
        try
        {
            return stream.readAll();
        }
        catch (IOException e)
        {
            return new byte[0];
        }
    }
}
