/*
 * Tests RecentFiles, the persisted newest-first list of opened documents, both through the file
 * manager and OpenActivity and by calling it directly. Each test can build a second RecentFiles
 * over the same store file to check what was written to disk. The size passed to the constructor
 * caps how many entries are kept.
 */
package com.lormelio.mx.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.lormelio.mx.MxApplication;
import com.lormelio.mx.OpenActivity;
import com.lormelio.mx.tablet.FileManagerActivity;
import com.qo.android.am3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

    private final File root = Environment.getExternalStorageDirectory();
    /**
     * The file the list persists to; tests read it back by constructing fresh instances over it.
     */
    private final File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recent_files");

    @Test
    public void openedDocumentsComeFirstAndAreKeptAcrossRestartsOtherFilesNot() throws IOException {
        touch("a.docx");
        touch("b.pdf");
        touch("notes.xyz");
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.file_list);

        // The file manager sorts a.docx, b.pdf, notes.xyz, so these positions open a, then b, then
        // a again, then notes.xyz, each through OpenActivity.
        for (int position : new int[] {0, 1, 0, 2}) {
            list.performItemClick(null, position, position);
            Intent open = shadowOf(activity).getNextStartedActivity();
            Robolectric.buildActivity(OpenActivity.class, open).setup();
        }

        // Reopening a.docx moves it ahead of b.pdf without adding a duplicate, and notes.xyz is
        // not recorded at all.
        assertEquals(Arrays.asList("a.docx", "b.pdf"), names(((MxApplication) RuntimeEnvironment.getApplication()).getRecentFiles()));
        // A new instance over the same store reads back the same order, so the list survives a
        // restart.
        assertEquals(Arrays.asList("a.docx", "b.pdf"), names(new RecentFiles(store, 20)));
    }

    @Test
    public void listIsCappedAtItsSizeDroppingTheOldest() {
        RecentFiles recent = new RecentFiles(store, 3);
        for (String name : new String[] {"a", "b", "c", "d"}) {
            recent.add(file("remote://server/" + name, name, 0));
        }
        // With a cap of 3, adding d pushes out a, the oldest entry.
        assertEquals(Arrays.asList("d", "c", "b"), names(recent));
        // Loading the three stored entries with a cap of 2 keeps only the newest two.
        assertEquals(Arrays.asList("d", "c"), names(new RecentFiles(store, 2)));
    }

    @Test
    public void localEntriesAreRefreshedFromDisk() throws IOException {
        File kept = touch("kept.docx");
        File gone = touch("gone.docx");
        RecentFiles recent = new RecentFiles(store, 20);
        recent.add(file("remote://server/x.pdf", "x.pdf", 5));
        recent.add(LocalFileSystem.toMxFile(gone));
        recent.add(LocalFileSystem.toMxFile(kept));
        // After the adds the order is kept, gone, x.pdf; kept now gets a new modification time and
        // gone is removed from disk.
        kept.setLastModified(1000000000000L);
        gone.delete();

        recent.updateLocalFiles();

        // updateLocalFiles drops the local entry whose file is gone and saves the result, while
        // the remote x.pdf is left as it was.
        assertEquals(Arrays.asList("kept.docx", "x.pdf"), names(new RecentFiles(store, 20)));
        // The first entry, kept.docx, now carries the timestamp read back from disk.
        assertEquals(1000000000000L, recent.get()[0].getModified().getTime());
    }

    @Test
    public void unreadableStoreStartsAnEmptyList() throws IOException {
        // Overwrites the store with text that is not a serialized list.
        FileOutputStream out = new FileOutputStream(store);
        out.write("not a list".getBytes());
        out.close();

        assertEquals(0, new RecentFiles(store, 20).get().length);
        // The unreadable store is deleted, and loading yields no entries rather than an exception.
        assertFalse(store.exists());
    }

    private static MxFile file(String uri, String name, long modified) {
        return new MxFile(Uri.parse(uri), name, new Date(modified));
    }

    /**
     * Creates an empty file under root, or truncates one that already exists.
     */
    private File touch(String name) throws IOException {
        File file = new File(root, name);
        new FileOutputStream(file).close();
        return file;
    }

    private static List<String> names(RecentFiles recent) {
        List<String> names = new ArrayList<String>();
        for (MxFile file : recent.get()) {
            names.add(file.getName());
        }
        return names;
    }
}
