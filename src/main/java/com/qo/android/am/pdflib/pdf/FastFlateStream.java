/*
 * Decodes a /FlateDecode stream lazily. The first getBytes call reads the whole source, inflates
 * it and keeps the result, so later reads and readAll calls reuse the decoded bytes.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A /FlateDecode stream: yields the inflated bytes of its source.
 */
public class FastFlateStream extends PDFStream
{
    private final PDFStream source;
    private byte[] decoded;

    FastFlateStream(PDFStream source)
    {
        super(source.getDict(), null);
        this.source = source;
    }

    @Override
    protected byte[] getBytes() throws IOException
    {
        if (decoded == null)
            decoded = inflate(source.readAll());
        return decoded;
    }

    static byte[] inflate(byte[] in) throws IOException
    {
        Inflater inflater = new Inflater();
        inflater.setInput(in);
        // The buffer starts at three times the input plus 16 bytes and grows when needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 3 + 16);
        byte[] buf = new byte[4096];
        try
        {
            while (!inflater.finished())
            {
                int n = inflater.inflate(buf);
                // If nothing came out and more input or a preset dictionary is wanted, the loop
                // stops and returns what was inflated so far, so truncated data cannot loop
                // forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                out.write(buf, 0, n);
            }
        }
        catch (DataFormatException e)
        {
            throw new IOException(e);
        }
        finally
        {
            inflater.end();
        }
        return out.toByteArray();
    }
}
