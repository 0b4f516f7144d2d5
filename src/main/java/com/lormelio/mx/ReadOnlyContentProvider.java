/*
 * onCreate reports success with no setup, and every write call throws, so subclasses need supply
 * only query and getType, plus openFile if they serve bytes.
 */
package com.lormelio.mx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** The app's providers serve what they hold to other apps and take no changes. */
public abstract class ReadOnlyContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // getSimpleName gives the concrete subclass, e.g. "MxContentProvider is read only".
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is read only");
    }
}
