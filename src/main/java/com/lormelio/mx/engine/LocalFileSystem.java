/*
 * Serves MxEngine's listings, thumbnails, deletion, existence checks and name search for file:
 * uris under one root, while every other operation throws UnsupportedOperationException.
 * requestChildren sends any uri whose path passes through a zip file to the ZipUtils listing and
 * all others to File.listFiles, so browsing moves from folders into archives along one path.
 * handlesUri decides which uris MxEngine routes here, and getParent stops at the root. Search
 * walks the tree on the calling thread and reports each match, then the end, through its listener.
 */
package com.lormelio.mx.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.qo.android.am3.R;
import com.lormelio.mx.engine.remote.Account;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.ArchiveFileEntry;
import unnamed.FileUtils;
import unnamed.ZipUtils;

/**
 * The files under one folder of the device, named by file: uris. A zip archive is listed as a
 * folder of its entries (see ArchiveUtils).
 */
public class LocalFileSystem implements FileSystem {

    /** Office Open XML packages may hold a picture of their first page here. */
    private static final String PACKAGE_THUMBNAIL = "docProps/thumbnail.jpeg";

    protected final Context context;
    private final File root;
    private final Uri rootUri;

    public LocalFileSystem(Context context, File root) {
        this.context = context;
        this.root = root;
        // Built once from the root so that getParent and MxEngine.getFolderName can compare uris
        // against it with equals.
        this.rootUri = Uri.fromFile(root);
    }

    /**
     * Values are read from disk at call time; for a missing file File gives length 0, date 0 (the
     * epoch) and not a directory.
     */
    public static MxFile toMxFile(File file) {
        return new MxFile(Uri.fromFile(file), file.getName(), new Date(file.lastModified()), file.length(), file.isDirectory());
    }

    @Override
    public void clearListingCache(Uri uri) {
    }

    @Override
    public boolean canRequestChildren(MxFile file) {
        // An archive is browsable even though it is a plain file to File.isDirectory.
        return file.isFolder() || ArchiveUtils.isArchive(file.getUri());
    }

    @Override
    public EnumSet<Capability> getCapabilities(Uri uri) {
        // No single uri carries capabilities; search is offered only on containers.
        return EnumSet.noneOf(Capability.class);
    }

    /** Folders are searched; an archive's entries are not. */
    @Override
    public EnumSet<Capability> getContainerCapabilities(Uri uri) {
        // For example /s/docs gives SEARCH, while both /s/a.zip and /s/a.zip/x give none, since
        // getArchivePath is non-null for each.
        return ArchiveUtils.getArchivePath(uri) == null ? EnumSet.of(Capability.SEARCH) : EnumSet.noneOf(Capability.class);
    }

    @Override
    public Uri getRoot() {
        return rootUri;
    }

    @Override
    public String getName() {
        return context.getString(R.string.text_local_files);
    }

    @Override
    public Uri getParent(Uri uri) {
        // The root and any uri this system does not claim both get null, so navigation cannot
        // climb above the root.
        if (uri.equals(rootUri) || !handlesUri(uri)) {
            return null;
        }
        // For an archive entry /s/a.zip/b the parent is /s/a.zip, which requestChildren then lists
        // as the archive.
        return Uri.fromFile(new File(uri.getPath()).getParentFile());
    }

    @Override
    public FileSystemInfo getInfo() {
        // A new info on each call; it still equals earlier ones and keeps their id because both go
        // by the root.
        return new FileSystemInfo(R.string.text_local_files, rootUri, getAccount());
    }

    /** A folder's files and folders, or an archive folder's entries; none for what is neither. */
    @Override
    public MxFile[] requestChildren(Uri uri) {
        // Checked first because an archive is not a directory: for /s/a.zip/sub the archive is
        // /s/a.zip and the entry path "sub", and for /s/a.zip it is "".
        String archive = ArchiveUtils.getArchivePath(uri);
        if (archive != null) {
            return listArchive(new File(archive), ArchiveUtils.getEntryPath(uri));
        }
        File[] files = new File(uri.getPath()).listFiles();
        // listFiles gives null for a missing path, a plain file or an unreadable folder, and that
        // becomes an empty listing; the order is whatever the file system gives, so callers sort.
        if (files == null) {
            return new MxFile[0];
        }
        MxFile[] children = new MxFile[files.length];
        for (int i = 0; i < files.length; i++) {
            children[i] = toMxFile(files[i]);
        }
        return children;
    }

    private MxFile[] listArchive(File archive, String folder) {
        try {
            ArrayList<ArchiveFileEntry> entries = ZipUtils.list(archive, folder);
            MxFile[] children = new MxFile[entries.size()];
            for (int i = 0; i < children.length; i++) {
                children[i] = toMxFile(entries.get(i));
            }
            return children;
        } catch (IOException e) {
            // An archive that cannot be read lists as empty rather than failing.
            return new MxFile[0];
        }
    }

    @Override
    public Bitmap requestIcon() {
        // Decoded afresh on every call; MxEngine calls this from its background threads through
        // IconRequest.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.storage);
    }

    /**
     * A picture file, or the picture an Office Open XML package holds, scaled to fit the size;
     * null when the file has none.
     */
    @Override
    public Bitmap getThumbnail(MxFile file, int width, int height) {
        File local = new File(file.getUri().getPath());
        // Locale.ROOT keeps locale case rules from changing the suffix, so "PHOTO.JPG" still
        // matches.
        String name = local.getName().toLowerCase(Locale.ROOT);
        Bitmap picture = null;
        if (name.matches(".*\\.(png|jpg|jpeg|gif|bmp|webp)")) {
            picture = BitmapFactory.decodeFile(local.getPath());
        } else if (name.matches(".*\\.(docx|xlsx|pptx)")) {
            // Declared outside the try so the finally can close the package however the read ends.
            ZipFile zip = null;
            try {
                zip = new ZipFile(local);
                ZipEntry entry = zip.getEntry(PACKAGE_THUMBNAIL);
                if (entry != null) {
                    InputStream in = zip.getInputStream(entry);
                    picture = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (IOException e) {
                // a damaged package shows no thumbnail
            } finally {
                IOUtils.closeSilently(zip);
            }
        }
        // Null also covers a package without the thumbnail entry and data the decoder cannot read.
        if (picture == null) {
            return null;
        }
        // Capped at 1 so small pictures are never enlarged; an 800x600 picture in 200x200 takes
        // min(0.25, 0.333) = 0.25 and becomes 200x150.
        float scale = Math.min(1f, Math.min(width / (float) picture.getWidth(), height / (float) picture.getHeight()));
        // Keeps each side at least one pixel: 4000x10 in 100x100 scales by 0.025 to 100x0.25,
        // which rounds to 0 and is raised to 1.
        return Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)), Math.max(1, Math.round(picture.getHeight() * scale)), true);
    }

    @Override
    public OpenFileResult openFile(MxFile file, ProgressListener listener) {
        throw new UnsupportedOperationException("LocalFileSystem does not support openFile.");
    }

    @Override
    public Uri createFile(Uri uri, FileInfo uploadScratchFile, InputStream defaultInputStream, boolean calledByRest, ProgressListener listener) {
        throw new UnsupportedOperationException("LocalFileSystem does not support createFile.");
    }

    /** A folder goes with all it holds. */
    @Override
    public void delete(MxFile file) {
        FileUtils.delete(new File(file.getUri().getPath()));
    }

    @Override
    public Uri createFolder(Uri uri, String name, Date modified) {
        throw new UnsupportedOperationException("LocalFileSystem does not support createFolder.");
    }

    @Override
    public Uri replaceFile(Uri uri, FileInfo uploadScratchFile, InputStream defaultInputStream, ProgressListener listener) {
        throw new UnsupportedOperationException("LocalFileSystem does not support replaceFile.");
    }

    @Override
    public boolean fileExists(Uri uri) {
        // Goes by the path alone; the scheme is not checked here.
        return new File(uri.getPath()).exists();
    }

    @Override
    public MxEngine.RenameResult rename(Uri uri, String newFilename) {
        throw new UnsupportedOperationException("LocalFileSystem does not support rename.");
    }

    @Override
    public Account getAccount() {
        // A null account makes FileSystemInfo name this system by its string resource and report
        // it as not remote.
        return null;
    }

    @Override
    public boolean handlesUri(Uri uri) {
        String path = uri.getPath();
        // The trailing "/" keeps root /sdcard from claiming /sdcard2/x, whose path starts with
        // "/sdcard" but not with "/sdcard/".
        return "file".equals(uri.getScheme()) && path != null
                && (path.equals(root.getPath()) || path.startsWith(root.getPath() + "/"));
    }

    /** Walks the folder's tree for names that hold the query, in any case. */
    @Override
    public void doSearch(Uri uri, String query, SearchListener searchListener) {
        // A queue taken from the front, so folders are searched breadth first and shallower
        // matches are reported before deeper ones.
        ArrayList<File> folders = new ArrayList<File>();
        folders.add(new File(uri.getPath()));
        // An empty query is contained in every name, so it reports every file and folder.
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        while (!folders.isEmpty()) {
            File[] files = folders.remove(0).listFiles();
            if (files == null) {
                // Folders that cannot be listed are skipped without ending the search.
                continue;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    // A folder is both queued for searching and, if its own name matches,
                    // reported.
                    folders.add(file);
                }
                if (file.getName().toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                    // Called on the thread that runs doSearch; MxEngine runs it in its pool and
                    // moves results to the main thread itself.
                    searchListener.onFound(toMxFile(file));
                }
            }
        }
        // Sent once after the walk has listed every reachable folder.
        searchListener.onFinished();
    }

    @Override
    public void copyTo(MxFile src, Uri toDir, FileSystem toFilesystem, boolean copyLocally, boolean overwriteExisting, ProgressListener progressListener) {
        throw new UnsupportedOperationException("LocalFileSystem does not support copyTo.");
    }

    @Override
    public void share(Context context, Uri uri, String feedbackGroupId, String emailAddress, String message, Meeting meeting, String meetingUrl, MxFile[] attachments) {
        throw new UnsupportedOperationException("LocalFileSystem does not support sharing.");
    }

    @Override
    public void createArchive(MxFile[] fileList, Uri toZipDestination, String emailAddress, ProgressListener progressListener) {
        throw new UnsupportedOperationException("LocalFileSystem does not support creating archive.");
    }

    @Override
    public void delete(Uri uri, String s) {
        throw new UnsupportedOperationException("LocalFileSystem does not support delete by uri.");
    }
}
