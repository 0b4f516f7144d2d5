package com.lormelio.mx;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.qo.android.am.pdflib.app.FileOperation;

import java.io.File;

/**
 * Sends a document file by e-mail: a copy of it, made in a folder of its own, is attached to the
 * message the user's mail app composes. Old copies are removed first.
 */
public class SendAttachmentActivity extends Activity
{
    public static final String EXTRA_SOURCE = "com.lormelio.android.SourceUri";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String name = getIntent().getStringExtra(EXTRA_SOURCE);
        if (uri != null && name != null)
        {
            FileOperation.purgeSendFiles(this);
            File copy = FileOperation.createSendFile(this, name);
            FileOperation.copy(this, null, new File(uri.getPath()), copy, true);
            FileOperation.send(this, name, Uri.fromFile(copy));
        }
        finish();
    }
}
