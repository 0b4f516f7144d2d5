/*
 * Drives the file manager through FileManagerHarness on Robolectric's external storage: browsing,
 * zip contents, back navigation, long-press commands, multi-selection copy, cut and delete, new
 * documents, sorting, menus, restarts and removed storage. Each test writes real files first,
 * starts the dispatcher and manager, taps rows by their shown names, then checks rows, titles,
 * dialogs, started intents and files on disk. The harness settles after each action that queues
 * folder loads, so rows read afterwards reflect it. The check helper ticks a row's checkbox, which
 * drives the selection toolbar and, through the menu, the clipboard.
 */
package com.qo.android.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.qo.android.base.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * Fresh per test; its constructor marks external storage as mounted before anything starts.
     */
    private final FileManagerHarness fm = new FileManagerHarness();

    /**
     * Works only when the latest dialog is an AlertDialog; any other dialog makes the cast throw.
     */
    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void browsesTheRootAFolderAndAnEmptyFolder() throws Exception {
        File storage = FileManagerHarness.storage();
        FileManagerHarness.file(storage, "b.docx");
        FileManagerHarness.file(storage, "a.xlsx");
        FileManagerHarness.file(storage, ".hidden");
        new File(storage, "notes").mkdirs();
        fm.start();
        // The root lists storage entries, not files.
        assertEquals(Arrays.asList("SD card", "Recent documents"), fm.rows());
        assertEquals("Files", fm.manager.getTitle().toString());

        fm.tap("SD card");
        assertEquals(storage.getAbsolutePath(), fm.manager.getTitle().toString());
        // Only the first three rows are compared: the folder comes before the files, b.docx before
        // a.xlsx, and .hidden is not among them.
        assertEquals(Arrays.asList("notes", "b.docx", "a.xlsx"), fm.rows().subList(0, 3));

        fm.tap("notes");
        // An empty folder shows one placeholder row instead of no rows.
        assertEquals(Arrays.asList("This folder is empty"), fm.rows());
    }

    @Test
    public void storageNotMountedShowsItsMessage() {
        fm.start();
        // The state changes after the root is built, so "SD card" is still listed and the tap
        // meets unmounted storage, leaving the manager at the root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        fm.tap("SD card");
        assertEquals("SD card not available", message(ShadowDialog.getLatestDialog()));
        assertTrue(fm.manager.isRootFolder());
    }

    @Test
    public void aDocumentPickedInAZipOpensInItsEditor() throws Exception {
        // The zip holds a docx inside a folder "inner" and an mp3 at the top, which the manager
        // lists as one folder row and one file row.
        File zip = new File(FileManagerHarness.storage(), "docs.zip");
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip));
        out.putNextEntry(new java.util.zip.ZipEntry("inner/report.docx"));
        out.write("report".getBytes());
        out.putNextEntry(new java.util.zip.ZipEntry("readme.mp3"));
        out.write("readme".getBytes());
        out.close();
        fm.start();
        fm.tap("SD card");
        fm.tap("docs.zip");
        assertEquals(Arrays.asList("inner", "readme.mp3"), fm.rows());

        fm.tap("readme.mp3");
        // An unsupported type answers with a message dialog and no result.
        assertEquals("This file type is not supported.", message(ShadowDialog.getLatestDialog()));

        fm.tap("inner");
        fm.tap("report.docx");
        // Picking a document finishes the manager with result -1 (RESULT_OK); passed to the
        // dispatcher, it opens the editor on a file extracted from the zip whose bytes equal the
        // entry's "report".
        assertTrue(fm.manager.isFinishing());
        assertEquals(-1, shadowOf(fm.manager).getResultCode());
        Intent picked = shadowOf(fm.manager).getResultIntent();
        shadowOf(fm.dispatcher.get()).receiveResult(fm.managerIntent, -1, picked);

        Intent editor = shadowOf(fm.dispatcher.get()).getNextStartedActivity();
        assertEquals("com.qo.android.quickword.Quickword", editor.getComponent().getClassName());
        File extracted = new File(editor.getData().getPath());
        assertEquals("report", new String(java.nio.file.Files.readAllBytes(extracted.toPath())));
    }

    @Test
    public void backGoesToTheParentAndItsRow() throws Exception {
        File storage = FileManagerHarness.storage();
        // Thirty folders give a list long enough that where it scrolls on return is checked
        // against folder35's own position.
        for (int i = 10; i < 40; i++) {
            new File(storage, "folder" + i).mkdirs();
        }
        FileManagerHarness.file(new File(storage, "folder35"), "x.doc");
        fm.start();
        fm.tap("SD card");
        int row = fm.row("folder35");
        fm.tap("folder35");
        assertEquals(Arrays.asList("x.doc"), fm.rows());

        // back() lays the list out and returns its first visible row, which must equal folder35's
        // index in the parent listing; backKeyPending must be cleared by then.
        assertEquals(row, fm.back());
        assertEquals(storage.getAbsolutePath(), fm.manager.currentPath);
        assertFalse(fm.manager.backKeyPending);
    }

    @Test
    public void aResumeKeepsTheRowsForBack() throws Exception {
        File storage = FileManagerHarness.storage();
        for (int i = 10; i < 40; i++) {
            new File(storage, "folder" + i).mkdirs();
        }
        fm.start();
        fm.tap("SD card");
        int row = fm.row("folder35");
        fm.tap("folder35");
        // A full pause-to-resume cycle on the same activity must not lose the remembered row used
        // by back.
        fm.managerController.pause().stop().restart().start().resume();
        fm.settle();

        assertEquals(row, fm.back());
    }

    @Test
    public void longPressOffersTheFileCommandsAndRenames() throws Exception {
        FileManagerHarness.file(FileManagerHarness.storage(), "old.docx");
        fm.start();
        fm.tap("SD card");
        int position = fm.row("old.docx");
        // The listener is called directly with a null view, as a long press on that row would call
        // it.
        fm.manager.fileListView.getOnItemLongClickListener().onItemLongClick(fm.manager.fileListView, null, position, position);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Open", "Copy", "Cut", "Rename", "Delete"), Arrays.asList(shadowOf(menu).getItems()).stream()
                .map(Object::toString).collect(java.util.stream.Collectors.toList()));

        // Item 3 is "Rename" in the list just checked; the rename dialog's view is the EditText
        // for the new name.
        shadowOf(menu).clickOnItem(3);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(rename).getView()).setText("new.docx");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fm.settle();
        assertTrue(fm.rows().contains("new.docx"));
        assertFalse(fm.rows().contains("old.docx"));
    }

    /**
     * Builds a fresh row view through the adapter and clicks the CheckBox kept in its tag; idle
     * then runs the updates that click posts.
     */
    private void check(String name) {
        View row = fm.manager.fileListView.getAdapter().getView(fm.row(name), null, fm.manager.fileListView);
        ((CheckBox) row.getTag()).performClick();
        FileManagerHarness.idle();
    }

    @Test
    public void selectedRowsAreCopiedAndPastedIntoAnotherFolder() throws Exception {
        File storage = FileManagerHarness.storage();
        FileManagerHarness.file(storage, "one.docx");
        FileManagerHarness.file(storage, "two.xlsx");
        new File(storage, "dest").mkdirs();
        fm.start();
        fm.tap("SD card");
        check("one.docx");
        check("two.xlsx");
        View toolbar = FileManagerHarness.toolbar(fm.manager);
        // Two checked rows show the toolbar; its copy button puts both files on the clipboard and
        // hides it.
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        toolbar.findViewById(ResourceHelper.getViewId("copy_multiple_selection")).performClick();
        fm.settle();
        assertEquals(2, fm.manager.clipboard.files.size());
        assertEquals(View.GONE, toolbar.getVisibility());

        fm.tap("dest");
        fm.menu("menu_paste");
        // The paste works off the UI thread behind a progress dialog, so the wait ends only when
        // the last file exists and that dialog has closed.
        FileManagerHarness.await(() -> new File(storage, "dest/two.xlsx").exists() && !ShadowDialog.getLatestDialog().isShowing());
        fm.settle();
        // Only the first two rows are compared, sorted, so their order within the listing does not
        // matter.
        assertEquals(Arrays.asList("one.docx", "two.xlsx"), fm.rows().subList(0, 2).stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertTrue(new File(storage, "one.docx").exists());

        // A cut moves: the file leaves its folder and the clipboard, and a taken name gets a number.
        check("one.docx");
        fm.menu("menu_cut");
        // back returns to storage, which still holds the copied one.docx, so the moved file must
        // be renamed.
        fm.back();
        fm.menu("menu_paste");
        // The taken name one.docx becomes "one (1).docx" there.
        FileManagerHarness.await(() -> new File(storage, "one (1).docx").exists() && !ShadowDialog.getLatestDialog().isShowing());
        fm.settle();
        assertFalse(new File(storage, "dest/one.docx").exists());
        assertTrue(fm.manager.clipboard.files.isEmpty());
    }

    @Test
    public void aCutIntoItsOwnFolderIsRefusedAndDeleteRemovesTheSelection() throws Exception {
        File storage = FileManagerHarness.storage();
        FileManagerHarness.file(storage, "keep.docx");
        FileManagerHarness.file(storage, "gone.docx");
        fm.start();
        fm.tap("SD card");
        check("keep.docx");
        fm.menu("menu_cut");
        // A cut pasted into its own folder is refused with a message, and the clipboard is
        // emptied.
        fm.menu("menu_paste");
        assertEquals("File keep.docx is already in this folder", message(ShadowDialog.getLatestDialog()));
        assertTrue(fm.manager.clipboard.files.isEmpty());

        check("gone.docx");
        FileManagerHarness.toolbar(fm.manager).findViewById(ResourceHelper.getViewId("delete_multiple_selection")).performClick();
        // Delete asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fm.settle();
        assertFalse(new File(storage, "gone.docx").exists());
        assertFalse(fm.rows().contains("gone.docx"));
        assertTrue(fm.rows().contains("keep.docx"));
    }

    @Test
    public void menuMakesANewDocumentAndSorts() throws Exception {
        File storage = FileManagerHarness.storage();
        File small = FileManagerHarness.file(storage, "z.doc");
        File big = FileManagerHarness.file(storage, "aaaaaaaaaaaaaaaaaaaa.doc");
        // z.doc gets the older time and is smaller (5 bytes of its name against 24), so the two
        // files differ in name, size and date.
        small.setLastModified(1000000000000L);
        big.setLastModified(1500000000000L);
        fm.start();
        fm.tap("SD card");

        fm.menu("menu_new");
        // Item 2 of the new-document list must start the dispatcher with the current folder as
        // data and the spreadsheet type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent intent = shadowOf(fm.manager).getNextStartedActivity();
        assertEquals("com.qo.android.lormelio.LormelioDispatcher", intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(storage), intent.getData());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", intent.getType());

        assertEquals(Arrays.asList("z.doc", "aaaaaaaaaaaaaaaaaaaa.doc"), fm.rows());
        fm.menu("menu_lormelio_sort");
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 with the negative button puts the longer, newer file first; item 2 with the
        // positive button below puts z.doc first again.
        shadowOf(sort).clickOnItem(1);
        sort.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        fm.settle();
        assertEquals(Arrays.asList("aaaaaaaaaaaaaaaaaaaa.doc", "z.doc"), fm.rows());
        fm.menu("menu_lormelio_sort");
        sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(2);
        sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fm.settle();
        assertEquals(Arrays.asList("z.doc", "aaaaaaaaaaaaaaaaaaaa.doc"), fm.rows());
    }

    @Test
    public void aboutHelpAndRegister() {
        fm.start();
        fm.menu("menu_about");
        // About shows the version, help shows instructions, and register must open a web view
        // whose address carries the app's package name.
        assertEquals("Version 1.0", message(ShadowDialog.getLatestDialog()));
        fm.menu("menu_help");
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Tap a folder"));
        fm.menu("menu_lormelio_register");
        Intent register = shadowOf(fm.manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertTrue(register.getDataString().startsWith("http://localhost:18093/register?package=com.qo.android.am3"));
    }

    @Test
    public void aRestartKeepsFolderSortOrderClipboardAndRows() throws Exception {
        File storage = FileManagerHarness.storage();
        for (int i = 10; i < 40; i++) {
            new File(storage, "folder" + i).mkdirs();
        }
        File picked = FileManagerHarness.file(new File(storage, "folder30"), "c.doc");
        fm.start();
        fm.tap("SD card");
        fm.menu("menu_lormelio_sort");
        // The sort dialog confirmed as it opens must leave the adapter ascending, checked again
        // after the restart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fm.settle();
        int row = fm.row("folder30");
        fm.tap("folder30");
        check("c.doc");
        fm.menu("menu_copy");
        fm.tap("c.doc");
        // The activity is destroyed after the pick; the copied file's path must already be
        // persisted in clipboard.txt.
        fm.managerController.pause().stop().destroy();
        assertEquals(Arrays.asList(picked.getPath()),
                com.qo.android.filesystem.StorageHelper.getPersistentInfo("clipboard.txt", fm.app));

        // The dispatcher opens the document; when the editor closes, the file manager comes back.
        shadowOf(fm.dispatcher.get()).receiveResult(fm.managerIntent, -1, shadowOf(fm.manager).getResultIntent());
        Intent editor = shadowOf(fm.dispatcher.get()).getNextStartedActivity();
        shadowOf(fm.dispatcher.get()).receiveResult(editor, 0, null);
        fm.startManager(shadowOf(fm.dispatcher.get()).getNextStartedActivity());
        // The restarted manager reopens the document's folder with its sort, and back must still
        // land on folder30's row.
        assertEquals(picked.getParent(), fm.manager.currentPath);
        assertTrue(fm.manager.fileAdapter.ascending);

        assertEquals(row, fm.back());
    }

    @Test
    public void sortingAndResumingKeepTheCopiedFileOnTheClipboardUnchecked() throws Exception {
        FileManagerHarness.file(FileManagerHarness.storage(), "a.pdf");
        fm.start();
        fm.tap("SD card");
        check("a.pdf");
        fm.menu("menu_copy");
        fm.menu("menu_lormelio_sort");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        fm.settle();
        // Sorting clears the row checks, yet the copied file stays on the clipboard through a
        // resume.
        assertEquals(0, fm.manager.clipboard.checkedIds.size());
        fm.managerController.pause().stop().restart().start().resume();
        fm.settle();
        assertEquals(1, fm.manager.clipboard.files.size());
    }

    @Test
    public void aRestartListsTheFolderInTheSavedSort() throws Exception {
        FileManagerHarness.file(FileManagerHarness.storage(), "z.doc");
        FileManagerHarness.file(FileManagerHarness.storage(), "aaaaaaaaaaaaaaaaaaaa.doc");
        fm.start();
        fm.tap("SD card");
        fm.menu("menu_lormelio_sort");
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sort).clickOnItem(2);
        sort.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        fm.settle();
        fm.managerController.pause().stop().destroy();
        // A new launcher start after destroy must list the folder in the sort saved earlier, item
        // 2 with the negative button putting the long name first.
        fm.start(fm.launcherIntent());
        assertEquals(Arrays.asList("aaaaaaaaaaaaaaaaaaaa.doc", "z.doc"), fm.rows());
    }

    @Test
    public void removedStorageHidesTheToolbarEmptiesTheClipboardAndGoesToTheRoot() throws Exception {
        FileManagerHarness.file(FileManagerHarness.storage(), "a.pdf");
        fm.start();
        fm.tap("SD card");
        check("a.pdf");
        fm.menu("menu_copy");
        // Checking the same row again after copy makes the toolbar visible, so hiding it below is
        // a real change.
        check("a.pdf");
        assertEquals(View.VISIBLE, FileManagerHarness.toolbar(fm.manager).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The state is set before the broadcast so the manager's handler sees unmounted storage;
        // it must hide the toolbar, empty the clipboard and return to the root.
        fm.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(FileManagerHarness.storage())));
        fm.settle();
        assertEquals(View.GONE, FileManagerHarness.toolbar(fm.manager).getVisibility());
        assertTrue(fm.manager.clipboard.files.isEmpty());
        assertTrue(fm.manager.isRootFolder());
        assertEquals(Arrays.asList("SD card", "Recent documents"), fm.rows());
    }
}
