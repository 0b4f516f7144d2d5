/*
 * Holds one XFA packet: its name, its parsed stream, and the indirect reference it was read from,
 * or null.
 */
package com.qo.android.am.pdflib.cpdf;

import com.qo.android.am.pdflib.cpdf.ParseObject.*;

class XfaPacket
{
    XfaPacket()
    {
    }

    XfaPacket(ParseString name, ParseStream stream, ParseIndirect streamRef)
    {
        this.name = name;
        this.stream = stream;
        this.streamRef = streamRef;
    }

    ParseString name;

    ParseStream stream;

    ParseIndirect streamRef;
}
