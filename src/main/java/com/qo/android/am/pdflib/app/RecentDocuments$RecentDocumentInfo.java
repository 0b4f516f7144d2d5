package com.qo.android.am.pdflib.app;

/**
 * One entry of the recent PDFs: the document's path. toString gives the form the constructor
 * reads back.
 */
public class RecentDocuments$RecentDocumentInfo
{
    public String pathName;

    public RecentDocuments$RecentDocumentInfo(String serialized)
    {
        pathName = serialized;
    }

    @Override
    public String toString()
    {
        return pathName;
    }
}
