package com.lormelio.mx.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lormelio.mx.engine.remote.Account;

import java.io.InputStream;
import java.util.Date;
import java.util.EnumSet;

/**
 * One source of files that MxEngine lists: the device's files, the recent documents, an account.
 * Files and folders are named by uri; an operation a file system lacks throws
 * UnsupportedOperationException, and getCapabilities says which it has.
 */
public interface FileSystem {

    enum Capability {
        SEARCH
    }

    /**
     * Told of each match of doSearch, then once that the search is over. It may be called on any
     * thread.
     */
    interface SearchListener {
        void onFound(MxFile file);

        void onFinished();
    }

    /** Types the file operations pass through; no job here reads their members. */
    interface ProgressListener {
    }

    class OpenFileResult {
    }

    class FileInfo {
    }

    class Meeting {
    }

    void clearListingCache(Uri uri);

    boolean canRequestChildren(MxFile file);

    EnumSet<Capability> getCapabilities(Uri uri);

    EnumSet<Capability> getContainerCapabilities(Uri uri);

    Uri getRoot();

    String getName();

    Uri getParent(Uri uri);

    FileSystemInfo getInfo();

    MxFile[] requestChildren(Uri uri);

    Bitmap requestIcon();

    Bitmap getThumbnail(MxFile file, int width, int height);

    OpenFileResult openFile(MxFile file, ProgressListener listener);

    Uri createFile(Uri uri, FileInfo uploadScratchFile, InputStream defaultInputStream, boolean calledByRest, ProgressListener listener);

    void delete(MxFile file);

    Uri createFolder(Uri uri, String name, Date modified);

    Uri replaceFile(Uri uri, FileInfo uploadScratchFile, InputStream defaultInputStream, ProgressListener listener);

    boolean fileExists(Uri uri);

    MxEngine.RenameResult rename(Uri uri, String newFilename);

    Account getAccount();

    boolean handlesUri(Uri uri);

    void doSearch(Uri uri, String query, SearchListener searchListener);

    void copyTo(MxFile src, Uri toDir, FileSystem toFilesystem, boolean copyLocally, boolean overwriteExisting, ProgressListener progressListener);

    void share(Context context, Uri uri, String feedbackGroupId, String emailAddress, String message, Meeting meeting, String meetingUrl, MxFile[] attachments);

    void createArchive(MxFile[] fileList, Uri toZipDestination, String emailAddress, ProgressListener progressListener);

    void delete(Uri uri, String s);
}
