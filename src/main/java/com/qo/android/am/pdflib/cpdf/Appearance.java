package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFDict;

import java.io.DataOutput;
import java.io.IOException;

/**
 * An appearance dictionary (/AP). Its normal appearance (/N) is kept as read: a reference to a
 * stream, or a dictionary of states.
 */
class Appearance
{
    private final PDFDict dict;
    ParseObject normal;

    Appearance(PDFDict dict)
    {
        this.dict = dict;
        if (dict != null)
            normal = ParseObject.createObject(dict.lookupNF("/N"));
    }

    ParseObject getNormal()
    {
        return normal;
    }

    PDFDict getAppearanceDictionary()
    {
        return dict;
    }

    /**
     * The dictionary with its normal appearance; the other entries of a read one are kept.
     */
    void writePdf(DataOutput out, EncryptionContext ectx) throws IOException
    {
        ParseObject.ParseDictionary d = new ParseObject.ParseDictionary(dict);
        d.setValue("/N", normal);
        d.writePdf(out, ectx);
    }
}
