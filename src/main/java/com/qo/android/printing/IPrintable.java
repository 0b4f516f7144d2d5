package com.qo.android.printing;

import java.io.IOException;
import java.io.InputStream;

/**
 * A document a print service can print.
 */
public interface IPrintable
{
    String getDocumentName();

    String getMimeType();

    InputStream openDocument() throws IOException;
}
