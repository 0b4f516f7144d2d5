package com.qo.android.quickcommon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The base of the editor activities: it owns the handler on which the editor's controls post their
 * messages to the UI thread; an editor takes them in handleMessage.
 */
public class OfficeActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    public Handler getHandler() {
        return handler;
    }

    /** A message sent to the handler; true when the editor took it. */
    protected boolean handleMessage(Message message) {
        return false;
    }
}
