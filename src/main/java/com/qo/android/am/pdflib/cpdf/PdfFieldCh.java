package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFArray;
import com.qo.android.am.pdflib.pdf.PDFRef;
import com.qo.android.am.pdflib.pdf.PDFString;

/**
 * A choice PDF field (a field that may contain one or more allowed values).
 * 
 */
class PdfFieldCh extends PdfField
{

    /** Initialize a field */
    PdfFieldCh(PDFRef parentPDFRef, int parentNum, PdfField firstKid) {
        super(parentPDFRef, parentNum, firstKid);
    }

    /** Does this combo field have a dropdown list? */
    @Override
    public boolean hasDropDown() {
        return (getType() == TYPE_CHOICE && flagIsSet(FLAG_COMBO));
    }

    /** Are multiple selections allowed? */
    @Override
    public boolean isMultiSelect() {
        return flagIsSet(FLAG_MULTISELECT);
    }

    /**
     * Parse a value from a field dictionary entry.
     * @param obj the field dictionary entry, which may be either a string or a
     *        <code>PDFArray</code> object
     */
    @Override
    FieldValue parseDictionaryValue(Object obj) {
        // The V value in the dictionary may be either a string or an array
        // of strings
        FieldValue value = null;

        if (obj instanceof PDFArray) {
            PDFArray pdfArray = (PDFArray) obj;
            // Elements that are neither String nor PDFString are left null in the array.
            String[] textArray = new String[pdfArray.getLength()];

            for (int num = 0; num < textArray.length; ++num) {
                Object tmp = pdfArray.get(num);

                if (tmp instanceof String) textArray[num] = (String) pdfArray.get(num);
                else
                    if (tmp instanceof PDFString) textArray[num] = ((PDFString) tmp).getString();
            }

            value = new FieldValue(this, textArray);
        } else value = super.parseDictionaryValue(obj);
        return value;
    }

    /** Parse an array of strings from a PDF object */
    @Override
    String[] parseOptArray(PDFArray pdfArray) {
        String[] strArray = null;

        // "/Opt" may be either a simple list of strings, or a paired list of
        // export values and strings
        if (pdfArray != null && pdfArray.getLength() != 0) {
            strArray = new String[pdfArray.getLength()];

            for (int num = 0; num < pdfArray.getLength(); ++num) {
                Object tmp = pdfArray.get(num);

                if (tmp instanceof PDFString) strArray[num] = ((PDFString) tmp).getString();
                else
                    if (tmp instanceof PDFArray) {
                        PDFArray valAndDescPair = (PDFArray) tmp;
                        // For a pair, element 1, the display string, is kept and element 0 is
                        // dropped. A non-PDFString at index 1 throws ClassCastException.
                        PDFString string = (PDFString) valAndDescPair.get(1);
                        strArray[num] = string.getString();
                    }
            }
        }
        return strArray;
    }

}
