package com.lormelio.mx.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lormelio.mx.OpenActivity;
import com.lormelio.mx.RequestImageView;
import com.lormelio.mx.SearchResultsModel;
import com.lormelio.mx.engine.remote.Account;
import com.lormelio.mx.engine.remote.RemoteFileSystem;
import com.qo.android.base.ResourceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.FileUtils;

/**
 * The app's file systems: the device's files, the recent documents and one per account. Listing
 * runs on the caller's thread; icons and searches run in the background and report on the main
 * thread.
 */
public class MxEngine {

    /** What a rename gives back; no job reads it. */
    public static class RenameResult {
    }

    /** A file system icon on its way to a view; cancel() keeps it from landing. */
    public class IconRequest implements Runnable {
        private final FileSystem fileSystem;
        private final RequestImageView view;
        private final Map cache;
        private final Uri key;
        private volatile boolean cancelled;

        IconRequest(FileSystem fileSystem, RequestImageView view, Map cache, Uri key) {
            this.fileSystem = fileSystem;
            this.view = view;
            this.cache = cache;
            this.key = key;
        }

        public void cancel() {
            cancelled = true;
        }

        public void run() {
            final Bitmap icon = fileSystem.requestIcon();
            mainThread.post(new Runnable() {
                public void run() {
                    if (!cancelled) {
                        cache.put(key, icon);
                        view.setImageBitmap(icon);
                    }
                }
            });
        }
    }

    private final Context context;
    private final ArrayList<FileSystem> fileSystems = new ArrayList<FileSystem>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MxEngine");
            thread.setDaemon(true);
            return thread;
        }
    });

    public MxEngine(Context context, RecentFiles recentFiles) {
        this.context = context;
        fileSystems.add(new LocalFileSystem(context, new File(FileUtils.getStorageRoot())));
        fileSystems.add(new RecentDocumentsFileSystem(context, recentFiles));
        for (Account account : Account.getAccounts(context)) {
            fileSystems.add(new RemoteFileSystem(context, account));
        }
    }

    /** The file systems whose root has every capability asked for, in the order they were added. */
    public FileSystemInfo[] getFileSystems(EnumSet<FileSystem.Capability> capabilities) {
        ArrayList<FileSystemInfo> infos = new ArrayList<FileSystemInfo>();
        for (FileSystem fs : fileSystems) {
            if (fs.getContainerCapabilities(fs.getRoot()).containsAll(capabilities)) {
                infos.add(fs.getInfo());
            }
        }
        return infos.toArray(new FileSystemInfo[infos.size()]);
    }

    /** The file system that handles the uri, or null. */
    public FileSystem getFileSystem(Uri uri) {
        for (FileSystem fs : fileSystems) {
            if (fs.handlesUri(uri)) {
                return fs;
            }
        }
        return null;
    }

    public FileSystemInfo getFileSystemForUri(Uri uri) {
        FileSystem fs = getFileSystem(uri);
        return fs == null ? null : fs.getInfo();
    }

    public EnumSet<FileSystem.Capability> getContainerCapabilities(Uri uri) {
        FileSystem fs = getFileSystem(uri);
        return fs == null ? EnumSet.noneOf(FileSystem.Capability.class) : fs.getContainerCapabilities(uri);
    }

    /** A folder's files; none when no file system handles it. */
    public MxFile[] requestChildren(Uri uri) {
        FileSystem fs = getFileSystem(uri);
        return fs == null ? new MxFile[0] : fs.requestChildren(uri);
    }

    public boolean canRequestChildren(MxFile file) {
        FileSystem fs = getFileSystem(file.getUri());
        return fs != null && fs.canRequestChildren(file);
    }

    public Uri getParent(Uri uri) {
        FileSystem fs = getFileSystem(uri);
        return fs == null ? null : fs.getParent(uri);
    }

    /** The name of the folder at uri: a root's file system name, else the last path segment. */
    public String getFolderName(Uri uri) {
        for (FileSystem fs : fileSystems) {
            if (fs.getRoot().equals(uri)) {
                return fs.getName();
            }
        }
        return uri.getLastPathSegment();
    }

    /** The icon of the file's kind: a folder, an archive, a document type or a plain file. */
    public Drawable getIcon(MxFile file) {
        String icon = "file";
        if (file.isFolder()) {
            icon = "folder";
        } else if (ArchiveUtils.isArchive(file.getUri())) {
            icon = "zip";
        } else if (OpenActivity.isWordDocument(file)) {
            icon = "doc";
        } else if (OpenActivity.isExcelDocument(file)) {
            icon = "xls";
        } else if (OpenActivity.isPointDocument(file)) {
            icon = "ppt";
        } else if (OpenActivity.isPdfDocument(file)) {
            icon = "pdf";
        }
        return context.getResources().getDrawable(ResourceHelper.getDrawableId(icon), null);
    }

    public IconRequest requestIcon(FileSystemInfo fsInfo, RequestImageView view, Map cache, Uri key) {
        IconRequest request = new IconRequest(getFileSystem(fsInfo.m_rootUri), view, cache, key);
        background.execute(request);
        return request;
    }

    /**
     * Starts the query on every file system that can search its root. Results reach the model on
     * the main thread; those of an earlier search are dropped.
     */
    public void search(final String query, final SearchResultsModel results) {
        final int generation = results.start(query);
        for (final FileSystem fs : fileSystems) {
            if (!fs.getContainerCapabilities(fs.getRoot()).contains(FileSystem.Capability.SEARCH)) {
                continue;
            }
            final FileSystemInfo info = fs.getInfo();
            background.execute(new Runnable() {
                public void run() {
                    fs.doSearch(fs.getRoot(), query, new FileSystem.SearchListener() {
                        public void onFound(final MxFile file) {
                            mainThread.post(new Runnable() {
                                public void run() {
                                    results.addResult(generation, info, file);
                                }
                            });
                        }

                        public void onFinished() {
                            mainThread.post(new Runnable() {
                                public void run() {
                                    results.setFinished(generation, info);
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
