package com.qo.android.quickcommon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unnamed.ReadOnlyMode;

/**
 * The base of the editor activities: it owns the handler on which the editor's controls post their
 * messages to the UI thread (an editor takes them in handleMessage), and sets the read-only mode
 * from the intent that opens the document.
 */
public class OfficeActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadOnlyMode.setReadOnlyFromIntent(this);
    }

    public Handler getHandler() {
        return handler;
    }

    /** A message sent to the handler; true when the editor took it. */
    protected boolean handleMessage(Message message) {
        return false;
    }
}
