/*
 * Holds a decrypted stream's bytes in memory, paired with a copied dictionary whose /Length gives
 * their count.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A DecryptStream decrypted in memory, with a dictionary that tells the decrypted /Length.
 */
public class WrapDecryptStream extends PDFStream
{
    public WrapDecryptStream(DecryptStream stream)
    {
        this(stream.getDict(), WrapFastFlateStream.decode(stream));
    }

    private WrapDecryptStream(PDFDict dict, byte[] data)
    {
        super(decodedDict(dict, data.length, false), data);
    }

    /**
     * Copies every entry, dropping /Filter and /DecodeParms only when dropFilter is set, then sets
     * /Length. The source dictionary is left unchanged.
     */
    static PDFDict decodedDict(PDFDict dict, int length, boolean dropFilter)
    {
        PDFDict copy = new PDFDict(dict.getXRef());
        for (Object key : dict.keySet())
        {
            String k = (String) key;
            if (!dropFilter || (!k.equals("/Filter") && !k.equals("/DecodeParms")))
                copy.put(k, dict.get(k));
        }
        copy.put("/Length", Integer.valueOf(length));
        return copy;
    }
}
