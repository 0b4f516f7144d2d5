package com.qo.android.quickcommon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import unnamed.ReadOnlyMode;

/**
 * The base of the editor activities: it owns the handler on which the editor's controls post their
 * messages to the UI thread, and sets the read-only mode from the intent that opens the document.
 */
public class OfficeActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadOnlyMode.setReadOnlyFromIntent(this);
    }

    public Handler getHandler() {
        return handler;
    }
}
