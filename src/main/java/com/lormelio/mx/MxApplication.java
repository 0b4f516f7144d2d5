package com.lormelio.mx;

import android.app.Application;

import com.lormelio.mx.engine.RecentFiles;
import com.qo.android.base.ResourceHelper;

import java.io.File;

/**
 * The application: at start it sets up the resource lookup that code without a Context uses, and
 * it owns the list of recent files.
 */
public class MxApplication extends Application {

    private static final int MAX_RECENT_FILES = 20;

    private RecentFiles recentFiles;

    @Override
    public void onCreate() {
        super.onCreate();
        ResourceHelper.init(this);
        recentFiles = new RecentFiles(new File(getFilesDir(), "recent_files"), MAX_RECENT_FILES);
    }

    public RecentFiles getRecentFiles() {
        return recentFiles;
    }
}
