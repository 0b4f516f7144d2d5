/*
 * Exposes the recently opened documents as a flat, read-only virtual file system with one root.
 * requestChildren is the only method that returns content: it first refreshes the shared
 * RecentFiles store against the disk, then returns a snapshot of its entries. The Context supplies
 * the localized name and the icon. Capabilities are empty and there is no parent or account. Every
 * content or mutation operation throws UnsupportedOperationException.
 */
package com.lormelio.mx.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.qo.android.am3.R;
import com.lormelio.mx.engine.remote.Account;

import java.io.InputStream;
import java.util.Date;
import java.util.EnumSet;

public class RecentDocumentsFileSystem implements FileSystem {

    private static final Uri ROOT_URI = Uri.parse("recent://root/");
    private final Context context;
    private final RecentFiles recentFiles;

    public RecentDocumentsFileSystem(Context context, RecentFiles recentFiles) {
        this.context = context;
        this.recentFiles = recentFiles;
    }

    /**
     * Static and null-tolerant, so callers can test a uri without an instance; a null uri yields
     * false.
     */
    public static boolean isRecentDocumentsFolder(Uri uri) {
        return uri != null && uri.toString().startsWith(ROOT_URI.toString());
    }

    /**
     * Nothing is cached here: each requestChildren call reads the RecentFiles store afresh.
     */
    @Override
    public void clearListingCache(Uri uri) {
    }

    @Override
    public boolean canRequestChildren(MxFile file) {
        // The listing has one level, so no entry is ever offered as a browsable container.
        return false;
    }

    @Override
    public EnumSet<Capability> getCapabilities(Uri uri) {
        // Empty sets for both items and container are how callers learn that no operation is
        // permitted here.
        return EnumSet.noneOf(Capability.class);
    }

    @Override
    public EnumSet<Capability> getContainerCapabilities(Uri uri) {
        return EnumSet.noneOf(Capability.class);
    }

    @Override
    public Uri getRoot() {
        return ROOT_URI;
    }

    @Override
    public String getName() {
        return context.getString(R.string.text_recent_docs);
    }

    @Override
    public Uri getParent(Uri uri) {
        // The root has no parent and entries are not nested, so there is never a parent to return.
        return null;
    }

    @Override
    public FileSystemInfo getInfo() {
        // Uses the same label resource as getName, with this root and the null account from
        // getAccount.
        return new FileSystemInfo(R.string.text_recent_docs, getRoot(), getAccount());
    }

    @Override
    public MxFile[] requestChildren(Uri uri) {
        // Refreshing first drops local entries whose files are gone and updates changed timestamps
        // before get copies the list; without it stale entries would be listed. The refresh also
        // rewrites the store's file.
        recentFiles.updateLocalFiles();

        return recentFiles.get();
    }

    @Override
    public Bitmap requestIcon() {
        // Decodes a new bitmap on every call; nothing is cached.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.recent_documents);
    }

    @Override
    public Bitmap getThumbnail(MxFile file, int width, int height) {
        // From here on, each file or content operation throws; the empty capability sets above are
        // what signal this to callers.
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support getFileIcon");
    }

    @Override
    public OpenFileResult openFile(MxFile file, ProgressListener listener) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support #openFile(FileInfo)");
    }

    @Override
    public Uri createFile(Uri uri, FileInfo uploadScratchFile, InputStream defaultInputStream, boolean calledByRest, ProgressListener listener) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support createFile.");
    }

    @Override
    public void delete(MxFile file) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support delete.");
    }

    @Override
    public Uri createFolder(Uri uri, String name, Date modified) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support folder creation.");
    }

    @Override
    public Uri replaceFile(Uri uri, FileInfo uploadScratchFile, InputStream defaultInputStream, ProgressListener listener) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not supprot file replacing.");
    }

    @Override
    public boolean fileExists(Uri uri) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support doesFileExist.");
    }

    @Override
    public MxEngine.RenameResult rename(Uri uri, String newFilename) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support rename.");
    }

    @Override
    public Account getAccount() {
        // No remote account is tied to this listing; getInfo passes this null on.
        return null;
    }

    @Override
    public boolean handlesUri(Uri uri) {
        // Unlike isRecentDocumentsFolder, this calls toString on the uri directly, so callers must
        // pass a non-null uri.
        return uri.toString().startsWith(ROOT_URI.toString());
    }

    @Override
    public void doSearch(Uri uri, String query, SearchListener searchListener) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support search.");
    }

    @Override
    public void copyTo(MxFile src, Uri toDir, FileSystem toFilesystem, boolean copyLocally, boolean overwriteExisting, ProgressListener progressListener) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support copyTo.");
    }

    @Override
    public void share(Context context, Uri uri, String feedbackGroupId, String emailAddress, String message, Meeting meeting, String meetingUrl, MxFile[] attachments) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support sharing.");
    }

    @Override
    public void createArchive(MxFile[] fileList, Uri toZipDestination, String emailAddress, ProgressListener progressListener) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support creating archive");
    }

    @Override
    public void delete(Uri uri, String s) {
        throw new UnsupportedOperationException("RecentDocumentsFileSystem does not support delete.");
    }
}
