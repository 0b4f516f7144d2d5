/*
 * Drives the per-app home screen ViewerActivity under Robolectric. Tests fill the application's
 * shared recent list, then start the activity with an intent naming the app type, label and icon.
 * They find list rows by their integer tag and click them, then check the dialog, intent or
 * gallery state that follows. The last two tests follow a recent document through OpenActivity and
 * check that destroying the home screen clears both the in-memory and the persisted clipboard.
 */
package com.lormelio.mx.home_screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelio.mx.MxApplication;
import com.lormelio.mx.OpenActivity;
import com.lormelio.mx.engine.MxFile;
import com.qo.android.am3.R;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.filemanager.FileManagerHarness;
import com.qo.android.filesystem.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    private MxApplication app;

    @Before
    public void setUp() {
        app = (MxApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Adds a recent entry whose URI points into the app's files folder; no file is created there,
     * so only the name and its extension matter to the home screen.
     */
    private MxFile recent(String name) {
        MxFile file = new MxFile(Uri.fromFile(new File(app.getFilesDir(), name)), name, new Date());
        app.getRecentFiles().add(file);
        return file;
    }

    /**
     * appType 0 gets the word label and any other type gets the sheet label, and the icon is
     * always the doc drawable; setup runs the activity through create, start and resume.
     */
    private ActivityController<ViewerActivity> start(int appType) {
        Intent intent = new Intent(app, ViewerActivity.class)
                .putExtra("app_name", appType)
                .putExtra("localized_app_name", appType == 0 ? R.string.app_name_word : R.string.app_name_sheet)
                .putExtra("app_icon_id", R.drawable.doc);
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup();
    }

    private static ListView list(ViewerActivity activity) {
        return (ListView) activity.findViewById(R.id.home_list);
    }

    /**
     * Adapter items are the row views themselves, so a row is found by the integer tag it carries;
     * a missing tag fails the test with an AssertionError.
     */
    private static View row(ViewerActivity activity, int tag) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = (View) list.getAdapter().getItem(i);
            if (Integer.valueOf(tag).equals(row.getTag())) {
                return row;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    /**
     * Finds the row's position by identity and clicks it there, since a tag need not equal the
     * row's position.
     */
    private static void click(ViewerActivity activity, int tag) {
        ListView list = list(activity);
        View row = row(activity, tag);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                list.performItemClick(row, i, i);
            }
        }
    }

    @Test
    public void homeScreenShowsTheAppsRowsAndStepsItsRecentDocuments() {
        recent("a.docx");
        recent("sheet.xls");
        recent("b.doc");
        recent("c.docx");
        ViewerActivity activity = start(0).get();

        // Four rows: title, new document, open file and the recent gallery.
        assertEquals(4, list(activity).getAdapter().getCount());
        assertEquals("Word documents", ((TextView) row(activity, 0).findViewById(R.id.text)).getText().toString());
        assertEquals("Create new document", ((TextView) row(activity, 1).findViewById(R.id.text)).getText().toString());
        assertEquals("Open file", ((TextView) row(activity, 2).findViewById(R.id.text)).getText().toString());
        Gallery gallery = (Gallery) row(activity, 3).findViewById(R.id.gallery);
        // sheet.xls is not a word document, so only the three word files appear in the gallery.
        assertEquals(3, gallery.getCount());
        // The gallery starts on its last item, position 2.
        assertEquals(2, gallery.getSelectedItemPosition());

        row(activity, 3).findViewById(R.id.back).performClick();
        row(activity, 3).findViewById(R.id.back).performClick();
        row(activity, 3).findViewById(R.id.back).performClick();
        // Three back taps from position 2 stop at 0, and the third does not go below the first
        // item.
        assertEquals(0, gallery.getSelectedItemPosition());
        row(activity, 3).findViewById(R.id.forward).performClick();
        assertEquals(1, gallery.getSelectedItemPosition());
        // A tap on the gallery's row itself is no command.
        click(activity, 3);

        // Presentations get no new-document row, and no gallery without a recent presentation.
        Intent point = new Intent(app, ViewerActivity.class).putExtra("app_name", 1)
                .putExtra("localized_app_name", R.string.app_name_point).putExtra("app_icon_id", R.drawable.ppt);
        ViewerActivity presentations = Robolectric.buildActivity(ViewerActivity.class, point).setup().get();
        // For type 1, with no recent presentation, the list has only two rows.
        assertEquals(2, list(presentations).getAdapter().getCount());
    }

    @Test
    public void newDocumentSendsTheChosenFormatToTheDispatcher() {
        ViewerActivity activity = start(2).get();
        // Type 2 is the sheet app, and tag 1 is its new-document row, which opens a chooser of
        // formats.
        click(activity, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(".xlsx workbook", dialog.getListView().getAdapter().getItem(0).toString());
        assertEquals(".xls (97-2003) workbook", dialog.getListView().getAdapter().getItem(1).toString());

        // Choosing the second format, .xls, sends the legacy spreadsheet MIME type to the
        // dispatcher along with the new-document extra.
        shadowOf(dialog).clickOnItem(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.qo.android.lormelio.LormelioDispatcher", intent.getComponent().getClassName());
        assertEquals("application/vnd.ms-excel", intent.getType());
        assertTrue(intent.hasExtra("com.lormelio.android.NewDocumentType"));
    }

    @Test
    public void openFileStartsTheFileManagerLimitedToTheAppsTypes() throws Exception {
        ViewerActivity activity = start(0).get();
        click(activity, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qo.android.lormelio.LormelioDispatcher", intent.getComponent().getClassName());
        // Word's open-file row limits the file manager to these five extensions, in this order,
        // passed as the "filter" list.
        assertEquals(new ArrayList<String>(Arrays.asList("doc", "docx", "dot", "dotx", "txt")),
                intent.getStringArrayListExtra("filter"));

        // The file manager the start shows lists folders and the word documents only.
        File storage = FileManagerHarness.storage();
        FileManagerHarness.file(storage, "letter.doc");
        FileManagerHarness.file(storage, "table.xlsx");
        new File(storage, "folder").mkdirs();
        FileManagerHarness fm = new FileManagerHarness();
        // Replays the dispatcher intent into a real file manager: table.xlsx is outside the filter
        // and is hidden, while the folder still shows.
        fm.start(intent);
        fm.tap("SD card");
        assertTrue(fm.rows().contains("letter.doc"));
        assertTrue(fm.rows().contains("folder"));
        assertFalse(fm.rows().contains("table.xlsx"));
    }

    @Test
    public void aRecentDocumentOpensThroughOpenActivity() {
        MxFile older = recent("older.docx");
        recent("newer.docx");
        ViewerActivity activity = start(0).get();
        Gallery gallery = (Gallery) row(activity, 3).findViewById(R.id.gallery);
        // The gallery lists newest first, so position 1 is older.docx.
        gallery.performItemClick(gallery.getChildAt(0), 1, 1);

        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery starts OpenActivity for a result with request code 12 rather than viewing
        // the file directly.
        assertEquals(12, forResult.requestCode);
        assertEquals(OpenActivity.class.getName(), forResult.intent.getComponent().getClassName());

        OpenActivity open = Robolectric.buildActivity(OpenActivity.class, forResult.intent).setup().get();
        // Opening moves older.docx to the front of the recent list.
        assertEquals(older.getUri(), app.getRecentFiles().get()[0].getUri());
        Intent view = shadowOf(open).getNextStartedActivity();
        assertEquals("com.qo.android.lormelio.LormelioDispatcher", view.getComponent().getClassName());
        assertEquals(older.getUri(), view.getData());
        // The dispatcher gets the file URI and the .docx MIME type, and OpenActivity finishes once
        // it has handed the file over.
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
        assertTrue(open.isFinishing());
    }

    @Test
    public void leavingTheHomeScreenEmptiesTheClipboard() {
        Clipboard clipboard = app.getClipboard();
        clipboard.addFile(new File(app.getFilesDir(), "copied.docx"), 1);
        // Saving persists the one copied file to clipboard.txt, which the next line reads back.
        clipboard.saveClipboard();
        assertEquals(1, ((ArrayList) StorageHelper.getPersistentInfo("clipboard.txt", app)).size());

        // Runs the activity through its whole lifecycle, up to destruction.
        start(0).pause().stop().destroy();

        assertTrue(clipboard.files.isEmpty());
        // Both the live file list and its persisted copy are emptied.
        assertTrue(((ArrayList) StorageHelper.getPersistentInfo("clipboard.txt", app)).isEmpty());
    }
}
