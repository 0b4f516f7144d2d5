package com.lormelio.mx;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.MxContentUris;

/**
 * Serves the files named by MX content uris (see unnamed.MxContentUris) to other apps: the type
 * carried in the uri, the file's name and size, and its bytes, read only.
 */
public class MxContentProvider extends ReadOnlyContentProvider {

    @Override
    public String getType(Uri uri) {
        return uri.getQueryParameter("MIME-TYPE");
    }

    /** The name is the uri's second path segment, as buildContentUri wrote it. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFile(uri);
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getFile(uri);
        if (!file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The local file that the uri wraps; only file: targets are served. */
    private static File getFile(Uri uri) {
        Uri target = MxContentUris.getTargetUri(uri);
        if (!"file".equals(target.getScheme())) {
            throw new IllegalArgumentException("Not a local file: " + target);
        }
        return new File(target.getPath());
    }
}
