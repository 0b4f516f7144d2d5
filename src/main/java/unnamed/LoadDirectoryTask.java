package unnamed;

import android.os.SystemClock;

import com.qo.android.filemanager.LormelioFileManager;
import com.qo.android.filesystem.FileObjectAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the adapter's current folder on the loader thread: the virtual root (the storage folder and
 * the recent documents), the recent documents, a zip archive or a folder in it, or a folder on disk
 * (hidden files left out, the file manager's filter applied). The list is then sorted by the sort
 * mode of that moment and shown on the UI thread, with the title, and the list scrolled to the saved
 * row or to the file newPath names.
 */
public class LoadDirectoryTask implements Runnable {

    private final FileObjectAdapter adapter;
    private final String newPath;
    private final boolean useLastPosition;
    private final boolean setFirstVisible;

    public LoadDirectoryTask(FileObjectAdapter adapter, String newPath, boolean useLastPosition, boolean setFirstVisible) {
        this.adapter = adapter;
        this.newPath = newPath;
        this.useLastPosition = useLastPosition;
        this.setFirstVisible = setFirstVisible;
    }

    private File[] list(FileEntry dir, FileFilterHolder filter) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        String path = dir.getPath();
        if (path.length() == 0) {
            files.add(new FileEntry(FileUtils.getStorageRoot()));
            files.add(new FileEntry(FileUtils.RECENT_FOLDER));
            return files.toArray(new File[files.size()]);
        }
        if (FileUtils.isSpecialFolder(path)) {
            for (String recent : RecentFilesManager.getInstance().getPaths()) {
                files.add(new FileEntry(recent));
            }
        } else if (dir instanceof ArchiveFileEntry) {
            ArchiveFileEntry entry = (ArchiveFileEntry) dir;
            files.addAll(ZipUtils.list(new File(entry.getArchivePath()), entry.getEntryName()));
        } else if (ZipUtils.isZipType(dir.type)) {
            files.addAll(ZipUtils.list(dir, ""));
        } else {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.getName().startsWith(".")) {
                        files.add(new FileEntry(child.getPath()));
                    }
                }
            }
        }
        ArrayList<File> shown = new ArrayList<File>();
        for (File file : files) {
            if (file.exists() && filter.accepts(file)) {
                shown.add(file);
            }
        }
        return shown.toArray(new File[shown.size()]);
    }

    public void run() {
        adapter.loading = true;
        final FileEntry dir = adapter.currentDirectory;
        File[] listed;
        try {
            listed = list(dir, adapter.fileManager.filterHolder);
        } catch (IOException e) {
            com.qo.logger.Log.error(e);
            listed = new File[0];
        }
        final File[] files = listed;
        // Posted under the file manager's token, so that its finish drops a load still to be shown.
        adapter.handler.postAtTime(new Runnable() {
            public void run() {
                // A later navigation has queued its own load, which shows its folder.
                if (adapter.currentDirectory != dir) {
                    return;
                }
                FileUtils.sortFiles(adapter.sortMode, files, adapter.ascending, dir);
                adapter.visibleFiles = files;
                adapter.files = files;
                adapter.empty = files.length == 0;
                adapter.showUpEntry = adapter.empty;
                adapter.loading = false;
                LormelioFileManager manager = adapter.fileManager;
                manager.fileListView.setAdapter(adapter);
                manager.refreshTitle();
                manager.setProgressBarIndeterminateVisibility(false);
                manager.backKeyPending = false;
                int index = newPath == null ? -1 : adapter.indexOfName(new File(newPath).getName());
                if (index >= 0) {
                    if (setFirstVisible) {
                        manager.fileListView.setSelection(index);
                    } else {
                        manager.fileListView.smoothScrollToPosition(index);
                    }
                } else if (useLastPosition) {
                    manager.scrollToPosition(manager.getSavedItemPosition());
                }
            }
        }, adapter.fileManager.handlerToken, SystemClock.uptimeMillis());
    }
}
