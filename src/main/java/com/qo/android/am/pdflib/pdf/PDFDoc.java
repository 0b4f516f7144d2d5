package com.qo.android.am.pdflib.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * An open PDF file: its cross-reference table and, once any password is given, its catalog.
 */
public class PDFDoc
{
    private final File file;
    private final XRef xref;
    private Catalog catalog;

    public PDFDoc(File file) throws IOException
    {
        this.file = file;
        xref = new XRef(Files.readAllBytes(file.toPath()));
        if (!xref.needsPassword())
            catalog = new Catalog(xref);
    }

    public File getFile()
    {
        return file;
    }

    public XRef getXRef()
    {
        return xref;
    }

    public boolean isEncrypted()
    {
        return xref.isEncrypted();
    }

    public boolean needsPassword()
    {
        return xref.needsPassword();
    }

    /**
     * Opens an encrypted file with its user or owner password; false when it is wrong.
     */
    public boolean setPassword(String password)
    {
        if (!xref.setPassword(password))
            return false;
        catalog = new Catalog(xref);
        return true;
    }

    public Catalog getCatalog()
    {
        return catalog;
    }

    public int getNumPages()
    {
        return catalog == null ? 0 : catalog.getNumPages();
    }
}
