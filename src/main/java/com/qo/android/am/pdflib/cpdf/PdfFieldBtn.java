package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.pdf.PDFRef;

/**
 * A button PDF field (check box, push button or radio button).
 * 
 */
public class PdfFieldBtn extends PdfField
{

    /** Initialize a field */
    PdfFieldBtn(PDFRef pdfRef, int widgetCount, PdfField kid) {
        super(pdfRef, widgetCount, kid);
    }

    /** Get the value of the field */
    @Override
    public FieldValue getValue() {
        return super.getValue();
    }

    /** Does this field have binary checkbox behavior (on or off)? */
    @Override
    public boolean isCheckBox() {
        // Both flags must be clear. When 65536 is set, the field counts as a push button whatever
        // 32768 holds.
        return (getType() == 1 && flagIsClear(65536) && flagIsClear(32768));
    }

    /** Does this field have push button behavior? */
    @Override
    public boolean isPushButton() {
        // This is true whenever 65536 is set, regardless of 32768.
        return (getType() == 1 && flagIsSet(65536));
    }

    /** Does this field have radio button behavior? */
    @Override
    public boolean isRadioButton() {
        return (getType() == 1 && flagIsClear(65536) && flagIsSet(32768));
    }

    /** Do radio buttons behave in unison? */
    @Override
    public boolean isRadiosInUnison() {
        // Unlike the other checks here, the field type is not tested.
        return flagIsSet(33554432);
    }

}
