/*
 * Builds a PNG preview on request and hands it back as a read-only file descriptor. openFile takes
 * the target uri from the first path segment and accepts it only when the engine maps it to the
 * local file system and it names a regular file. The thumbnail, or the drawn icon, is written to a
 * PNG in the app's cache directory, and that file is what the caller reads.
 */
package com.qo.android.previews;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lormelio.mx.MxApplication;
import com.lormelio.mx.ReadOnlyContentProvider;
import com.lormelio.mx.engine.FileSystem;
import com.lormelio.mx.engine.IOUtils;
import com.lormelio.mx.engine.LocalFileSystem;
import com.lormelio.mx.engine.MxEngine;
import com.lormelio.mx.engine.MxFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.MxConstants;

/**
 * Serves a PNG preview of a file: content://AUTHORITY/(encoded file uri)?width=W&height=H. The
 * preview is the file system's thumbnail of the file, or else the icon of its kind, at most W by H
 * (256 by 256 when not given).
 */
public class FilePreviewProvider extends ReadOnlyContentProvider {

    public static final String AUTHORITY = "com.lormelio.mx" + MxConstants.CONTENT_SUFFIX + ".previews";
    private static final int DEFAULT_SIZE = 256;

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // With no path segment there is no target, so the request fails as a missing file.
        if (uri.getPathSegments().isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        Uri target = Uri.parse(uri.getPathSegments().get(0));
        MxEngine engine = ((MxApplication) getContext().getApplicationContext()).getEngine();
        FileSystem fs = engine.getFileSystem(target);
        File local = new File(String.valueOf(target.getPath()));
        if (!(fs instanceof LocalFileSystem) || !local.isFile()) {
            throw new FileNotFoundException(target.toString());
        }
        int width = getSize(uri, "width");
        int height = getSize(uri, "height");
        MxFile file = LocalFileSystem.toMxFile(local);
        Bitmap preview = fs.getThumbnail(file, width, height);
        if (preview == null) {
            // With no thumbnail, the kind's icon is stretched over a blank W by H bitmap.
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Drawable icon = engine.getIcon(file);
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(preview));
        }
        // The name comes from the hash of the whole request uri, so a repeated request overwrites
        // its own file, while another size gets its own; a hash of -1 gives
        // "preview-ffffffff.png".
        File out = new File(getContext().getCacheDir(), "preview-" + Integer.toHexString(uri.toString().hashCode()) + ".png");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            preview.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            // Runs on success and on failure alike, so the stream is closed before the file is
            // opened for reading.
            IOUtils.closeSilently(stream);
        }
        // The descriptor is read-only whatever mode the caller asked for.
        return ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static int getSize(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        // A missing parameter gives 256; any value given must parse as an int.
        return value == null ? DEFAULT_SIZE : Integer.parseInt(value);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only file reads are served; queries return no cursor.
        return null;
    }
}
