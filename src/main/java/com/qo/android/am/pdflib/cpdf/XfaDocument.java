package com.qo.android.am.pdflib.cpdf;

import org.w3c.dom.Document;

/**
 * The XDP document assembled from an XFA form's header, datasets and footer packets.
 */
class XfaDocument
{
    XfaPacket header, footer, dataset;
    Document doc;

    XfaDocument(XfaForm form)
    {
    }
}
