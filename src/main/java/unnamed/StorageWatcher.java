package unnamed;

import android.os.FileObserver;

import com.qo.android.filemanager.LormelioFileManager;

/**
 * Watches a folder: a file made, deleted or moved there refreshes the list while the file manager
 * shows that folder; the storage root itself going away counts as storage removed.
 */
public class StorageWatcher extends FileObserver {

    private final LormelioFileManager manager;
    private final String path;
    private final String root;

    public StorageWatcher(LormelioFileManager manager, String path, String root) {
        super(path, CREATE | DELETE | MOVED_FROM | MOVED_TO | DELETE_SELF);
        this.manager = manager;
        this.path = path;
        this.root = root;
    }

    @Override
    public void onEvent(int event, String name) {
        if ((event & DELETE_SELF) != 0 && path.equals(root)) {
            manager.runOnUiThread(new Runnable() {
                public void run() {
                    manager.checkStorageUnmounted(false);
                }
            });
        } else if (path.equals(manager.currentPath)) {
            manager.clipboard.handler.sendEmptyMessage(46);
        }
    }
}
