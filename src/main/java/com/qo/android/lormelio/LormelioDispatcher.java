package com.qo.android.lormelio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.qo.android.filemanager.LormelioFileManager;
import com.qo.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.ArchiveFileEntry;
import unnamed.DeviceFlags;
import unnamed.FeedbackHelper;
import unnamed.FileUtils;
import unnamed.MessageDialogs;
import unnamed.PathUtils;
import unnamed.ZipUtils;

/**
 * The app's start. With a document (VIEW) it opens the document in the editor for its type, by
 * MIME type or else by extension, and ends. Without one it shows the file manager and opens the
 * file picked there; when the document is closed the file manager comes back, until it is left.
 * Once the trial has ended it opens no document.
 */
public class LormelioDispatcher extends Activity {

    public static final String EXTRA_NEW_DOCUMENT = "com.lormelio.android.NewDocumentType";

    static final int REQUEST_PICK = 1;
    static final int REQUEST_EDIT = 2;

    /** The editor of each file type, by ZipUtils.TYPE_*. */
    private static final String[] EDITORS = {
        null,
        "com.qo.android.quickword.Quickword",
        "com.qo.android.quicksheet.Quicksheet",
        "com.qo.android.quickpoint.Quickpoint",
        "com.qo.android.quickcommon.PdfActivity",
    };

    private boolean browsing;
    private ArrayList<String> filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            browsing = savedInstanceState.getBoolean("browsing");
            filter = savedInstanceState.getStringArrayList("filter");
            return;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // A document opened from elsewhere is a start of the app: the trial ends it as the
            // file manager's start does.
            if (!DeviceFlags.hasCheckTrial || LormelioFileManager.checkTrial(this)) {
                open(intent.getData(), intent.getType(), intent.getExtras());
            }
            return;
        }
        browsing = true;
        filter = intent.getStringArrayListExtra("filter");
        boolean launcher = intent.hasCategory(Intent.CATEGORY_LAUNCHER);
        showFileManager(intent.getBooleanExtra("splash", launcher), intent.getBooleanExtra("firstLaunch", launcher));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("browsing", browsing);
        outState.putStringArrayList("filter", filter);
    }

    private void showFileManager(boolean splash, boolean firstLaunch) {
        Intent intent = new Intent(this, LormelioFileManager.class);
        if (filter != null) {
            intent.putStringArrayListExtra("filter", filter);
        }
        if (splash) {
            intent.putExtra("splash", true);
        }
        intent.putExtra("firstLaunch", firstLaunch);
        startActivityForResult(intent, REQUEST_PICK);
    }

    /** After a document or a message, the file manager again, or the end when there is none. */
    private void next() {
        if (browsing) {
            showFileManager(false, false);
        } else {
            finish();
        }
    }

    private void nextAfter(Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                next();
            }
        });
    }

    /**
     * The file manager's result names the file in its "output" extra; an archive entry not yet
     * extracted is extracted there first.
     */
    private void openPicked(Intent data) {
        String[] output = data.getStringArrayExtra("output");
        File file = new File(output != null ? output[0] : data.getData().getPath());
        if (!file.exists()) {
            File entry = PathUtils.getFile(data.getData().getPath());
            if (entry instanceof ArchiveFileEntry) {
                try {
                    ZipUtils.extract((ArchiveFileEntry) entry, file);
                } catch (IOException e) {
                    Log.error(e);
                }
            }
        }
        open(Uri.fromFile(file), data.getType(), null);
    }

    private void open(Uri uri, String mime, Bundle extras) {
        int type = ZipUtils.getFileTypeForMime(mime);
        if (type == ZipUtils.TYPE_UNKNOWN) {
            type = ZipUtils.getFileType(FileUtils.getExtension(String.valueOf(uri.getPath())));
        }
        if (!ZipUtils.isDocumentType(type)) {
            nextAfter(MessageDialogs.showUnsupportedDialog(false, this));
            return;
        }
        boolean newDocument = extras != null && extras.containsKey(EXTRA_NEW_DOCUMENT);
        if (!newDocument && "file".equals(uri.getScheme()) && !new File(uri.getPath()).canRead()) {
            nextAfter(MessageDialogs.showCannotOpenDialog(this));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getPackageName(), EDITORS[type]);
        intent.setDataAndType(uri, mime != null && mime.length() > 0 ? mime : ZipUtils.getMimeType(uri.getPath()));
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (browsing) {
            startActivityForResult(intent, REQUEST_EDIT);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                openPicked(data);
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_EDIT && resultCode == RESULT_FIRST_USER && data != null) {
            // The editor asks to be started again with what it chose (a text file's encoding).
            startActivityForResult(data, REQUEST_EDIT);
        } else if (requestCode == REQUEST_EDIT) {
            // The editor came back: the document was closed cleanly.
            FeedbackHelper.setDocumentCleanlyClosed(this, true);
            next();
        }
    }
}
