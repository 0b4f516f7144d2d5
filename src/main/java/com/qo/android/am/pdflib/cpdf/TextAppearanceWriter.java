/*
 * Writes /AP for text and choice widgets. An existing appearance dictionary is written as it is.
 * Without one, a string or dirty value gets an /AP whose normal entry references
 * appearanceRefs[0], the object that PdfWidgetAnnot.writeSubObject fills.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.cpdf.PdfField.FieldValue;

import java.io.DataOutputStream;
import java.io.IOException;

class TextAppearanceWriter extends AnnotAppearanceWriter
{
    final PdfWidgetAnnot owner;
    
    TextAppearanceWriter(PdfWidgetAnnot owner, PdfWidgetAnnot widget)
    {
        super(owner, widget);
        this.owner = owner;
    }
    
    void writeAnnotAppearance(DataOutputStream os) throws IOException
    {
        if (widget.appear != null)
        {
            os.writeBytes("/AP");
            widget.appear.writePdf(os, widget.getEctx());
        }
        else
        {
            // Refer to the appearance stream that writeSubObject() writes
            // under the first appearance reference.
            FieldValue val = owner.field.getValue();
            // Uses the same condition as getNumAppearanceRefs, so the reference is written only
            // when a sub-object was requested for it.
            if (val != null && (val.isString() || val.isDirty()))
            {
                if (widget.appear == null)
                {
                    os.writeBytes("/AP");
                    Appearance appearDict = new VartextAppearance(this, owner.appearanceRefs[0]);
                    appearDict.writePdf(os, widget.getEctx());
                }
            }
        }
    }
}
