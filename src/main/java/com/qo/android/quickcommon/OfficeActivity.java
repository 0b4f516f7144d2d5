package com.qo.android.quickcommon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The base of the editor activities: it owns the handler on which the editor's controls post their
 * messages to the UI thread.
 */
public class OfficeActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }
}
