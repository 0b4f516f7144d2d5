/*
 * Appearance built without a source dictionary, whose normal entry is an indirect reference to the
 * given object; TextAppearanceWriter uses it to point /AP at a generated stream.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.cpdf.ParseObject.ParseIndirect;
import com.qo.android.am.pdflib.pdf.PDFRef;

class VartextAppearance extends Appearance
{
    final TextAppearanceWriter owner;
    
    VartextAppearance(TextAppearanceWriter owner, PDFRef ref)
    {
        super(null);
        this.owner = owner;
        
        normal = new ParseIndirect(ref);
    }
}
