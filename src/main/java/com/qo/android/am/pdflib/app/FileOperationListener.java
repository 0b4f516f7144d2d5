package com.qo.android.am.pdflib.app;

import java.io.File;

/**
 * Told when a FileOperation has copied, deleted or renamed a file.
 */
public interface FileOperationListener
{
    void onFileCopied(File src, File dest);

    void onFileDeleted(File file);

    void onFileRenamed(File oldFile, File newFile);
}
