package com.qo.android.am.pdflib.pdf;

import java.io.IOException;

/**
 * A stream object: its dictionary and its bytes. The plain stream yields the bytes as stored;
 * FastFlateStream and DecryptStream yield them decoded, while their dictionary still tells the
 * stored /Length (WrapFastFlateStream and WrapDecryptStream give one that matches).
 */
public class PDFStream
{
    protected PDFDict dict;
    private byte[] bytes;
    private int pos;

    protected PDFStream(PDFDict dict, byte[] bytes)
    {
        this.dict = dict;
        this.bytes = bytes;
    }

    public PDFDict getDict()
    {
        return dict;
    }

    /**
     * The bytes this stream yields, worked out once.
     */
    protected byte[] getBytes() throws IOException
    {
        return bytes;
    }

    /**
     * Reads from the start on the first call and on from there; -1 at the end.
     */
    public int read(byte[] buf, int off, int len) throws IOException
    {
        byte[] data = getBytes();
        if (pos >= data.length)
            return -1;
        int n = Math.min(len, data.length - pos);
        System.arraycopy(data, pos, buf, off, n);
        pos += n;
        return n;
    }

    /**
     * The whole stream, from the first byte.
     */
    public byte[] readAll() throws IOException
    {
        return getBytes().clone();
    }
}
