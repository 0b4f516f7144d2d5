/*
 * Exercises the tablet file manager's list against files written under the external storage root.
 * Helpers read each row's first visible text straight from the list adapter and click or
 * long-click positions. The activity's model exposes the selection, checked files and zip state
 * that the assertions check. Pausing and resuming the controller reloads the folder, which shows
 * that tap selection and checked files follow the files rather than their positions. The search
 * tests register storage folders as accounts in shared preferences, then poll the main looper
 * until no row reads "Searching".
 */
package com.lormelio.mx.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelio.mx.MxApplication;
import com.lormelio.mx.OpenActivity;
import com.lormelio.mx.engine.MxFile;
import com.lormelio.mx.engine.RecentFiles;
import com.qo.android.am3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    private final File root = Environment.getExternalStorageDirectory();

    @Test
    public void listsFolderSortedAndTapSelectionFollowsFileAcrossReloads() throws IOException {
        new File(root, "zdir").mkdir();
        touch(root, "c.pdf");
        touch(root, "a.docx");
        touch(root, "B.xlsx");
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class).setup();
        FileManagerActivity activity = controller.get();

        // Folders come first, then files by name ignoring case, so B.xlsx sits between a.docx and
        // c.pdf.
        assertEquals(Arrays.asList("zdir", "a.docx", "B.xlsx", "c.pdf"), rows(activity));
        click(activity, 2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
        // Tapping a file starts OpenActivity with the file URI as its data.
        assertEquals(Uri.fromFile(new File(root, "B.xlsx")), open.getData());

        // 0new.txt sorts before every other file, shifting B.xlsx from position 2 to 3 on reload.
        touch(root, "0new.txt");
        controller.pause().resume();
        // The selection position moved with the file, so it still points at B.xlsx.
        assertEquals("B.xlsx", activity.getModel().getFiles()[activity.getModel().getSelPosition()].getName());
    }

    @Test
    public void checkedFilesSurviveReloadAndAreDeleted() throws IOException {
        touch(root, "a.docx");
        touch(root, "b.docx");
        touch(root, "c.docx");
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class).setup();
        FileManagerActivity activity = controller.get();

        // The long click starts multi-selection with a.docx, and the next tap adds c.docx instead
        // of opening it.
        longClick(activity, 0);
        click(activity, 2);
        assertEquals("2 selected", text(activity, R.id.selection_count));
        touch(root, "0.docx");
        // 0.docx shifts every row down by one on reload, yet both checked files stay checked.
        controller.pause().resume();
        assertEquals(2, activity.getModel().getSelectedFiles().length);

        activity.findViewById(R.id.delete_selection).performClick();
        // a.docx and c.docx are gone from disk and from the list, and the edit bar is hidden once
        // nothing is selected.
        assertEquals(Arrays.asList("0.docx", "b.docx"), rows(activity));
        assertFalse(new File(root, "a.docx").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_bar).getVisibility());
    }

    @Test
    public void zipArchivesOpenAsReadOnlyFolders() throws IOException {
        // The archive is the only entry in root, so it sits at position 0; its entries make up one
        // folder and one top-level file.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")));
        for (String name : new String[] {"docs/a.docx", "docs/b.xlsx", "readme.txt"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.getBytes());
        }
        zip.close();
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();

        // Tapping the zip opens it as a folder rather than as a file.
        click(activity, 0);
        assertTrue(activity.getModel().isZipFolder());
        // The docs folder is implied by entry names only and has no entry of its own.
        assertEquals(Arrays.asList("docs", "readme.txt"), rows(activity));
        click(activity, 0);
        assertTrue(activity.getModel().isInsideZip());
        assertEquals(Arrays.asList("a.docx", "b.xlsx"), rows(activity));
        // Inside a zip the long click is refused, so no selection can start there.
        assertFalse(longClick(activity, 0));

        // Back leaves docs for the zip's top level, titled with the archive's name, and selects
        // docs at position 0.
        activity.onBackPressed();
        assertEquals("pack.zip", text(activity, R.id.folder_name));
        assertEquals(0, activity.getModel().getSelPosition());
    }

    @Test
    public void recentDocumentsFolderListsNewestFirstAndEntriesAreRemovedOrCleared() throws IOException {
        RecentFiles recent = ((MxApplication) RuntimeEnvironment.getApplication()).getRecentFiles();
        for (String name : new String[] {"a.docx", "c.pdf", "b.xlsx"}) {
            recent.add(new MxFile(Uri.fromFile(touch(root, name)), name, new java.util.Date()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).setData(Uri.parse("recent://root/"));
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();

        assertEquals("Recent documents", text(activity, R.id.folder_name));
        // Newest first: b.xlsx was added last.
        assertEquals(Arrays.asList("b.xlsx", "c.pdf", "a.docx"), rows(activity));
        longClick(activity, 1);
        // In this folder the delete button reads "Remove from list" and removes only the entry,
        // not the file on disk.
        assertEquals("Remove from list", text(activity, R.id.delete_selection));
        activity.findViewById(R.id.delete_selection).performClick();
        assertEquals(Arrays.asList("b.xlsx", "a.docx"), rows(activity));
        assertTrue(new File(root, "c.pdf").exists());

        activity.findViewById(R.id.clear_recent).performClick();
        assertEquals(0, recent.get().length);
        // Clearing empties the shared list and hides the clear button.
        assertEquals(View.GONE, activity.findViewById(R.id.clear_recent).getVisibility());
    }

    @Test
    public void searchSummaryShowsEachFileSystemWithAtMostThreeHits() throws IOException {
        for (int i = 1; i <= 5; i++) {
            touch(root, "report" + i + ".docx");
        }
        touch(root, "other.docx");
        File cloud = addAccount("Cloud");
        touch(cloud, "report-q3.xlsx");
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();

        // The query is upper case and the names are lower case, so matching has to ignore case.
        List<String> rows = search(activity, "REPORT");
        int device = rows.indexOf("Device");
        // Device shows three of its five report files, in no fixed choice, then a count row for
        // all five; other.docx does not match.
        for (String hit : rows.subList(device + 1, device + 4)) {
            assertTrue(hit, hit.matches("report[1-5]\\.docx"));
        }
        assertEquals("5 matches", rows.get(device + 4));
        int recentDocs = rows.indexOf("Recent documents");
        // The recent-documents folder cannot be searched and says so in a single row.
        assertEquals("Search not supported", rows.get(recentDocs + 1));
        int account = rows.indexOf("Cloud");
        assertEquals(Arrays.asList("report-q3.xlsx", "1 matches"), rows.subList(account + 1, account + 3));
        // Ten rows: three headers, four Device rows, one recent-documents row and two Cloud rows.
        assertEquals(10, rows.size());

        activity.onBackPressed();
        // Back leaves the summary and returns to root with its six files.
        assertEquals(6, rows(activity).size());
    }

    @Test
    public void searchStatusRowsTellSearchingNoMatchesAndCouldNotConnect() throws IOException {
        addAccount("Cloud");
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the account search is expected to fail instead of reading its
        // folder.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ((TextView) activity.findViewById(R.id.search_field)).setText("nothing");
        activity.findViewById(R.id.search_button).performClick();
        // Before any background search reports, Device and Cloud each show "Searching…", while the
        // recent folder answers at once.
        assertEquals(Arrays.asList("Device", "Searching…", "Recent documents", "Search not supported", "Cloud", "Searching…"),
                listTexts(activity));
        List<String> rows = finish(activity);
        assertEquals("No matches", rows.get(rows.indexOf("Device") + 1));
        assertEquals("Could not connect", rows.get(rows.indexOf("Cloud") + 1));
    }

    /**
     * Registers a folder in the app's files directory as an account by storing its path under the
     * given name in the "accounts" preferences. commit writes synchronously, so the activity
     * started next sees the account.
     */
    private File addAccount(String name) {
        File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        storage.mkdirs();
        RuntimeEnvironment.getApplication().getSharedPreferences("accounts", Context.MODE_PRIVATE).edit()
                .putString(name, storage.getPath()).commit();
        return storage;
    }

    /**
     * Fills the search field, presses search and waits for the results.
     */
    private static List<String> search(FileManagerActivity activity, String query) {
        ((TextView) activity.findViewById(R.id.search_field)).setText(query);
        activity.findViewById(R.id.search_button).performClick();
        return finish(activity);
    }

    /** Waits for the engine's background searches to report, then reads the summary. */
    private static List<String> finish(FileManagerActivity activity) {
        List<String> rows = listTexts(activity);
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each time so results posted from background threads get delivered; if searching never
        // ends, the last rows are returned and the assertions fail.
        for (int i = 0; i < 500 && rows.toString().contains("Searching"); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            rows = listTexts(activity);
        }
        return rows;
    }

    /** The first visible text of each row of the list, as its adapter draws it. */
    private static List<String> listTexts(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.file_list);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh from the adapter with no recycled view, so the text is
            // exactly what the adapter sets.
            texts.add(firstText(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Searches depth-first for the first visible TextView with non-empty text; hidden or blank
     * labels are skipped, and null means the view has none.
     */
    private static String firstText(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static List<String> rows(Activity activity) {
        return listTexts(activity);
    }

    private static void click(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.file_list);
        // Passes no view, so the click listener must work from the position alone.
        list.performItemClick(null, position, position);
    }

    private static boolean longClick(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.file_list);
        // Calls the long-click listener directly and returns whether it consumed the event.
        return list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Creates an empty file, or truncates one that exists; it is package-visible so other tests in
     * this package can use it.
     */
    static File touch(File folder, String name) throws IOException {
        File file = new File(folder, name);
        new FileOutputStream(file).close();
        return file;
    }
}
