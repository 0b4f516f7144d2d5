/*
 * Answers queries for the recent documents by refreshing the application's RecentFiles, taking its
 * current list and copying each entry into a MatrixCursor row shaped by the caller's projection.
 */
package com.lormelio.mx.engine.recentdocs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.OpenableColumns;

import com.lormelio.mx.MxApplication;
import com.lormelio.mx.ReadOnlyContentProvider;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.engine.RecentFiles;

import unnamed.MxConstants;

/**
 * A cursor over the recent documents, newest first: _id, _display_name, uri, last_modified (ms)
 * and _size. Local entries whose file is gone are dropped first.
 */
public class RecentDocsProvider extends ReadOnlyContentProvider {

    public static final String AUTHORITY = "com.lormelio.mx" + MxConstants.CONTENT_SUFFIX + ".recentdocs";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String URI = "uri";
    public static final String LAST_MODIFIED = "last_modified";
    /**
     * The values array in query follows this order index for index, so a new column must be added
     * to both.
     */
    private static final String[] COLUMNS = {BaseColumns._ID, OpenableColumns.DISPLAY_NAME, URI, LAST_MODIFIED, OpenableColumns.SIZE};

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.lormelio.recentdoc";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        RecentFiles recentFiles = ((MxApplication) getContext().getApplicationContext()).getRecentFiles();
        recentFiles.updateLocalFiles();
        MxFile[] files = recentFiles.get();
        // A null projection means every column, in COLUMNS order.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, files.length);
        // The _id is the entry's position in this call's list, so it holds only for the cursor
        // returned here.
        for (int id = 0; id < files.length; id++) {
            MxFile file = files[id];
            Object[] values = {id, file.getName(), file.getUri().toString(), file.getModified().getTime(), file.getSize()};
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                // A name not in COLUMNS gives -1 and so a null cell: a projection of {uri, foo}
                // yields the uri text and null.
                int index = java.util.Arrays.asList(COLUMNS).indexOf(column);
                row.add(index < 0 ? null : values[index]);
            }
        }
        return cursor;
    }
}
