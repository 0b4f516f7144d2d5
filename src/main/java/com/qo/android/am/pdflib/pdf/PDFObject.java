package com.qo.android.am.pdflib.pdf;

/**
 * A typed value handed to PDFDict.add, which copies it: 1 integer (intNum), 5 name, 6 string, 7
 * array, 8 dictionary; 0 (unset) takes obj as it is.
 */
public class PDFObject
{
    public int type;
    public Object obj;
    public int intNum;

    public PDFObject()
    {
    }

    Object value()
    {
        return type == 1 ? Integer.valueOf(intNum) : obj;
    }
}
