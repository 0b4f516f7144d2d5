/*
 * Writes the /AP and /AS entries of a widget annotation dictionary. PdfWidgetAnnot.setField
 * installs this writer for button and untyped fields, and writeDictEntries calls
 * writeAnnotAppearance while serializing the dictionary.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.cpdf.ParseObject.ParseName;
import com.qo.android.am.pdflib.cpdf.PdfField.FieldValue;

import java.io.DataOutputStream;
import java.io.IOException;

class AnnotAppearanceWriter
{
    PdfWidgetAnnot widget;
    final PdfWidgetAnnot owner;
    
    AnnotAppearanceWriter(PdfWidgetAnnot owner, PdfWidgetAnnot widget)
    {
        this.owner = owner;
        this.widget = widget;
    }
    
    void writeAnnotAppearance(DataOutputStream os) throws IOException
    {
        if (widget.appear != null)
        {
            os.writeBytes("/AP");
            widget.appear.writePdf(os, widget.getEctx());
        }
        
        FieldValue val;
        // A name value takes precedence over the stored /AS. It is written only when it equals the
        // widget's on state, and /Off is written otherwise: with value /Yes and on state /Yes the
        // result is /AS /Yes, and with on state /No it is /AS /Off.
        if ((val = widget.field.getValue()) != null && val.isName())
        {
            os.writeBytes("/AS ");
            ParseName name = val.getName();
            if (name.equals(widget.getAppearanceText()))
                name.writePdf(os, null);
            else
                new ParseName("/Off").writePdf(os, null);
        }
        else if (widget.appearState != null)
        {
            os.writeBytes("/AS ");
            widget.appearState.writePdf(os, null);
        }
    }
}
