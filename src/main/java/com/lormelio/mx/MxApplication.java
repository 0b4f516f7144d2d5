package com.lormelio.mx;

import android.app.Application;

import com.lormelio.mx.engine.MxEngine;
import com.lormelio.mx.engine.RecentFiles;
import com.qo.android.base.ResourceHelper;

import java.io.File;

/**
 * The application: at start it sets up the resource lookup that code without a Context uses, and
 * it owns the list of recent files and the engine over the app's file systems.
 */
public class MxApplication extends Application {

    private static final int MAX_RECENT_FILES = 20;

    private RecentFiles recentFiles;
    private MxEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
        ResourceHelper.init(this);
        recentFiles = new RecentFiles(new File(getFilesDir(), "recent_files"), MAX_RECENT_FILES);
    }

    public RecentFiles getRecentFiles() {
        return recentFiles;
    }

    /** Made on first use, so it lists the accounts stored by then. */
    public synchronized MxEngine getEngine() {
        if (engine == null) {
            engine = new MxEngine(this, recentFiles);
        }
        return engine;
    }
}
