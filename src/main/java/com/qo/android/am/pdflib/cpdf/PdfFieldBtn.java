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
        // Both flags must be clear. When FLAG_PUSHBUTTON is set, the field counts as a push button
        // whatever FLAG_RADIOBUTTON holds.
        return (getType() == TYPE_BUTTON && flagIsClear(FLAG_PUSHBUTTON) && flagIsClear(FLAG_RADIOBUTTON));
    }

    /** Does this field have push button behavior? */
    @Override
    public boolean isPushButton() {
        // This is true whenever FLAG_PUSHBUTTON is set, regardless of FLAG_RADIOBUTTON.
        return (getType() == TYPE_BUTTON && flagIsSet(FLAG_PUSHBUTTON));
    }

    /** Does this field have radio button behavior? */
    @Override
    public boolean isRadioButton() {
        return (getType() == TYPE_BUTTON && flagIsClear(FLAG_PUSHBUTTON) && flagIsSet(FLAG_RADIOBUTTON));
    }

    /** Do radio buttons behave in unison? */
    @Override
    public boolean isRadiosInUnison() {
        // Unlike the other checks here, the field type is not tested.
        return flagIsSet(FLAG_RADIOSINUNISON);
    }

}
