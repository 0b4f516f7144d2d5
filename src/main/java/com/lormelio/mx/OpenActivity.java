/*
 * Launching this activity hands it the file as a serializable extra; onCreate reads it back,
 * records it in the recent files if its extension names a document type, forwards an ACTION_VIEW
 * intent with a MIME type derived from the name, passes the updates URL through, and then reports
 * RESULT_OK and finishes without showing anything. The type checks are static so that
 * MxEngine.getIcon can use them too.
 */
package com.lormelio.mx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormelio.mx.engine.MxFile;

import unnamed.FileUtils;
import unnamed.ZipUtils;

/**
 * Opens an MxFile: records a document in the recent files and hands it to the app's start
 * (LormelioDispatcher), which opens it in the editor for its type.
 */
public class OpenActivity extends Activity {

    public static final String EXTRA_FILE = "com.lormelio.mx.File";
    public static final String EXTRA_UPDATES_URL = "com.lormelio.android.UpdatesURL";

    /**
     * The file also goes in as the intent's data, but onCreate reads only the extra; the caller's
     * result arrives once the view intent is sent, not when the document is closed.
     */
    public static void startActivityForResult(Activity activity, MxFile file, String updatesUrl, int requestCode) {
        Intent intent = new Intent(activity, OpenActivity.class);
        intent.setData(file.getUri());
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_UPDATES_URL, updatesUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The type comes from the name's extension alone; the file's bytes are never read.
     */
    private static int getType(MxFile file) {
        return ZipUtils.getFileType(FileUtils.getExtension(file.getName()));
    }

    public static boolean isWordDocument(MxFile file) {
        return getType(file) == ZipUtils.TYPE_WORD;
    }

    public static boolean isPointDocument(MxFile file) {
        return getType(file) == ZipUtils.TYPE_POINT;
    }

    public static boolean isExcelDocument(MxFile file) {
        return getType(file) == ZipUtils.TYPE_SHEET;
    }

    public static boolean isPdfDocument(MxFile file) {
        return getType(file) == ZipUtils.TYPE_PDF;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxFile file = (MxFile) getIntent().getSerializableExtra(EXTRA_FILE);
        // Only document types are recorded, so other files open without entering the recent list.
        if (ZipUtils.isDocumentType(getType(file))) {
            ((MxApplication) getApplication()).getRecentFiles().add(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getPackageName(), "com.qo.android.lormelio.LormelioDispatcher");
        intent.setDataAndType(file.getUri(), ZipUtils.getMimeType(file.getName()));
        // Copied from the incoming intent, so it is null here whenever the caller passed null.
        intent.putExtra(EXTRA_UPDATES_URL, getIntent().getStringExtra(EXTRA_UPDATES_URL));
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
