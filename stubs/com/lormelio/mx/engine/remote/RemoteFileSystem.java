/*
 * Stand-in for the file system of a remote file service account. The account's storage is a folder
 * on this machine (see Account); like the service, it answers only while the device is online.
 */
package com.lormelio.mx.engine.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lormelio.mx.engine.FileSystemInfo;
import com.lormelio.mx.engine.LocalFileSystem;
import com.lormelio.mx.engine.MxFile;
import com.qo.android.am3.R;

import unnamed.UpdateUtils;

public class RemoteFileSystem extends LocalFileSystem {

    private final Account account;

    public RemoteFileSystem(Context context, Account account) {
        super(context, account.getStorage());
        this.account = account;
    }

    @Override
    public String getName() {
        return account.getName();
    }

    @Override
    public FileSystemInfo getInfo() {
        return new FileSystemInfo(0, getRoot(), account);
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public Bitmap requestIcon() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.remote_files);
    }

    @Override
    public MxFile[] requestChildren(Uri uri) {
        return UpdateUtils.isConnected(context) ? super.requestChildren(uri) : new MxFile[0];
    }

    /** Offline, the search ends at once with no matches. */
    @Override
    public void doSearch(Uri uri, String query, SearchListener searchListener) {
        if (UpdateUtils.isConnected(context)) {
            super.doSearch(uri, query, searchListener);
        } else {
            searchListener.onFinished();
        }
    }
}
