package com.lormelio.mx;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lormelio.mx.engine.MxEngine;
import com.lormelio.mx.engine.RecentFiles;
import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filesystem.StorageHelper;

import java.io.File;

/**
 * The application: at start it sets up the resource lookup that code without a Context uses and
 * the storage service, and it owns the list of recent files, the file clipboard and the engine over
 * the app's file systems.
 */
public class MxApplication extends Application {

    private static final int MAX_RECENT_FILES = 20;

    private RecentFiles recentFiles;
    private Clipboard clipboard;
    private MxEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
        ResourceHelper.init(this);
        StorageHelper.init(this, "qo");
        recentFiles = new RecentFiles(new File(getFilesDir(), "recent_files"), MAX_RECENT_FILES);
        clipboard = new Clipboard(this, new Handler(Looper.getMainLooper()));
    }

    public RecentFiles getRecentFiles() {
        return recentFiles;
    }

    public Clipboard getClipboard() {
        return clipboard;
    }

    /** Made on first use, so it lists the accounts stored by then. */
    public synchronized MxEngine getEngine() {
        if (engine == null) {
            engine = new MxEngine(this, recentFiles);
        }
        return engine;
    }
}
