/*
 * Checks the app's three content providers end to end through the application's ContentResolver,
 * the way another app would reach them. Each test writes real files under the emulated external
 * storage root and builds a content URI for them. It then asserts on the type, bytes, cursor
 * columns or decoded bitmap the resolver hands back. The preview tests share the URI shape built
 * by the preview helper, and the recent-documents test fills the application's shared RecentFiles
 * list before querying its provider.
 */
package com.lormelio.mx;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.lormelio.mx.engine.LocalFileSystem;
import com.lormelio.mx.engine.RecentFiles;
import com.lormelio.mx.engine.recentdocs.RecentDocsProvider;
import com.qo.android.am3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.MxContentUris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The three providers, queried through a ContentResolver as another app would. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * All fixture files are written here, so the recent-documents test can compare URIs built from
     * this same directory.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void mxContentProviderServesTheWrappedFile() throws IOException {
        byte[] bytes = "%PDF-1.4 body".getBytes();
        File file = write("Q3 report.pdf", bytes);
        // The content URI wraps the file URI together with a display name and MIME type, which
        // getType and the cursor are expected to return unchanged.
        Uri uri = MxContentUris.buildContentUri(Uri.fromFile(file), "Q3 report.pdf", "application/pdf");

        assertEquals("application/pdf", resolver.getType(uri));
        // Opening in "r" mode must yield exactly the bytes written, all 13 of them.
        assertArrayEquals(bytes, read(new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor())));
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Q3 report.pdf", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // SIZE is the byte count of the wrapped file, not the length of its name or URI.
        assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
    }

    @Test
    public void filePreviewProviderScalesAPictureOrAPackageThumbnailElseDrawsTheIcon() throws IOException {
        // A 400×200 picture has a 2:1 aspect ratio, which the scaled preview must keep.
        File image = write("photo.png", png(400, 200, Color.GREEN));
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(docx);
        // A zip holding docProps/thumbnail.jpeg serves as an Office package, and the 100×200 red
        // picture inside it is what the provider is expected to pull out.
        zip.putNextEntry(new ZipEntry("docProps/thumbnail.jpeg"));
        zip.write(png(100, 200, Color.RED));
        zip.close();
        File packaged = write("slides.pptx", docx.toByteArray());
        File document = write("notes.doc", new byte[] {1, 2, 3});

        // Width and height are both 100, so the 400×200 picture fits the box as 100×50: the wider
        // side sets a scale factor of 1/4.
        Uri uri = preview(image, 100);
        assertEquals("image/png", resolver.getType(uri));
        Bitmap scaled = BitmapFactory.decodeStream(resolver.openInputStream(uri));
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        // (50, 25) is the centre of the 100×50 result.
        assertEquals(Color.GREEN, scaled.getPixel(50, 25));

        Bitmap thumbnail = BitmapFactory.decodeStream(resolver.openInputStream(preview(packaged, 100)));
        // The packaged 100×200 thumbnail is taller than wide, so fitting it into 100×100 gives
        // 50×100, and (25, 50) is its centre.
        assertEquals(50, thumbnail.getWidth());
        assertEquals(Color.RED, thumbnail.getPixel(25, 50));

        // The .doc file holds three arbitrary bytes, neither a picture nor a zip, so the provider
        // is expected to fall back to the document icon at the requested 64-pixel width.
        Bitmap icon = BitmapFactory.decodeStream(resolver.openInputStream(preview(document, 64)));
        assertEquals(64, icon.getWidth());
        Bitmap docIcon = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.doc);
        // A pixel inside the returned icon is compared with the top-left pixel of the doc drawable
        // decoded straight from resources.
        assertEquals(docIcon.getPixel(0, 0), icon.getPixel(10, 10));
    }

    /**
     * Builds an in-memory PNG of one solid colour. PNG is lossless and ignores the quality value,
     * so every decoded pixel keeps the given colour.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test(expected = FileNotFoundException.class)
    public void filePreviewProviderRefusesAMissingFile() throws IOException {
        // No file is ever written under this name, so opening its preview must throw
        // FileNotFoundException.
        resolver.openInputStream(preview(new File(root, "missing.docx"), 64));
    }

    @Test
    public void recentDocsProviderListsTheRecentDocumentsNewestFirst() throws IOException {
        // The provider reads the same RecentFiles instance the application holds, so the entries
        // added here are what the query returns.
        RecentFiles recent = ((MxApplication) RuntimeEnvironment.getApplication()).getRecentFiles();
        File gone = write("gone.docx", new byte[1]);
        recent.add(LocalFileSystem.toMxFile(write("old.xlsx", new byte[10])));
        recent.add(LocalFileSystem.toMxFile(gone));
        recent.add(LocalFileSystem.toMxFile(write("new.pptx", new byte[20])));
        // gone.docx is deleted after it has been listed, which is why the cursor below has two
        // rows and not three.
        gone.delete();

        Cursor cursor = resolver.query(RecentDocsProvider.CONTENT_URI, null, null, null, null);

        // Rows come newest first: new.pptx was added last and old.xlsx first, and gone.docx no
        // longer exists on disk.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("new.pptx", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The URI column holds the plain file URI string, not a content URI.
        assertEquals(Uri.fromFile(new File(root, "new.pptx")).toString(), cursor.getString(cursor.getColumnIndex(RecentDocsProvider.URI)));
        assertEquals(20, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.moveToNext();
        assertEquals("old.xlsx", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertFalse(cursor.moveToNext());
    }

    /**
     * Builds a preview request. The whole file URI string becomes one encoded path segment, and
     * width and height both take size, so the bitmap must fit a size×size square.
     */
    private static Uri preview(File file, int size) {
        return new Uri.Builder().scheme("content").authority("com.lormelio.mx.am3.previews")
                .appendPath(Uri.fromFile(file).toString())
                .appendQueryParameter("width", String.valueOf(size)).appendQueryParameter("height", String.valueOf(size)).build();
    }

    /**
     * Creates or overwrites the named file under root with exactly these bytes.
     */
    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(root, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read reports no more data: -1 at end of stream ends the loop, and the
        // stream is closed afterwards.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
