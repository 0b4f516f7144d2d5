package com.lormelio.mx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormelio.mx.engine.MxFile;

/**
 * Opens a document picked from a list. This is the least the engine's lists need (the file
 * manager's helper writes the full one): the file becomes the newest of the recent files.
 */
public class OpenActivity extends Activity {

    private static final String EXTRA_FILE = "com.lormelio.android.MxFile";
    private static final String EXTRA_UPDATES_URL = "com.lormelio.android.UpdatesURL";

    public static void startActivityForResult(Activity activity, MxFile file, String updatesUrl, int requestCode) {
        Intent intent = new Intent(activity, OpenActivity.class);
        intent.setData(file.getUri());
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_UPDATES_URL, updatesUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxFile file = (MxFile) getIntent().getSerializableExtra(EXTRA_FILE);
        if (file != null) {
            ((MxApplication) getApplication()).getRecentFiles().add(file);
        }
        setResult(file != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
