/*
 * Tests the PDF viewer end to end under Robolectric: it writes small PDFs into a temporary folder,
 * opens them in PdfActivity through PdfFixtures, then drives the menu, find bar and dialogs and
 * asserts pages, toasts and started intents. The helpers menu and find click a view and then idle
 * the main looper, so posted work has run before the next assertion. Tests that talk to
 * unnamed.StandInServer wait for replies from another thread through awaitDialog and stop the
 * server in finally. The print test sets static unnamed.DeviceFlags fields and resets them in
 * finally so later tests start with them cleared.
 */
package com.qo.android.quickcommon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.qo.android.am.pdflib.app.FindManager;
import com.qo.android.am.pdflib.app.RecentDocuments;
import com.qo.android.am.pdflib.app.RenderView;
import com.qo.android.base.ResourceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A document whose pages show the texts given.
     */
    private File pages(String name, String... texts) throws Exception
    {
        // Builds one PDF object per list entry: the catalog, the page tree, then a page and its
        // content stream for each text, in that order.
        List<String> objs = new ArrayList<String>();
        objs.add("<</Type/Catalog/Pages 2 0 R/AcroForm<</Fields[]>>>>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < texts.length; i++)
            kids.append(3 + 2 * i).append(" 0 R ");
        objs.add("<</Type/Pages/Kids[" + kids + "]/Count " + texts.length + ">>");
        for (int i = 0; i < texts.length; i++)
        {
            objs.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]/Contents " + (4 + 2 * i) + " 0 R>>");
            objs.add("stream:BT /F1 12 Tf 10 150 Td (" + texts[i] + ") Tj ET");
        }
        // The file lands in the rule's root folder, so other tests can rebuild the same path with
        // new File(tmp.getRoot(), name).
        return PdfFixtures.write(tmp.getRoot(), name, PdfFixtures.build(objs.toArray(new String[0])));
    }

    /**
     * Clicks the menu item found by its resource name, then idles the main looper so that dialogs,
     * toasts and started activities posted by the handler exist before the caller asserts.
     */
    private static void menu(PdfActivity activity, String item)
    {
        shadowOf(activity).clickMenuItem(ResourceHelper.getMenuItemId(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the query into the find bar and presses next when next is true, otherwise previous.
     * The query is set on each call, so a later call with other text starts a new search.
     */
    private static void find(PdfActivity activity, String text, boolean next)
    {
        ((EditText) activity.findViewById(ResourceHelper.getViewId("pdf_find_text"))).setText(text);
        activity.findViewById(ResourceHelper.getViewId(next ? "pdf_find_next" : "pdf_find_prev")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findNextAndPreviousWrapAroundTheDocument() throws Exception
    {
        // Page 1 holds one "alpha", page 2 none and page 3 two, so the search must skip a page and
        // also step between hits on the same page.
        PdfActivity activity = PdfFixtures.open(pages("find.pdf", "alpha beta", "gamma", "alpha and alpha"));
        RenderView rv = activity.getRenderView();
        menu(activity, "pdf_menu_find");
        assertEquals(View.VISIBLE, activity.findViewById(ResourceHelper.getViewId("pdf_find_bar")).getVisibility());
        FindManager fm = rv.getFindManager();
        find(activity, "alpha", true);
        // Page numbers are 1-based here, while the hit index counts hits within the current page
        // from 0.
        assertEquals(1, rv.getPageNum());
        find(activity, "alpha", true);
        assertEquals(3, rv.getPageNum());
        assertEquals(0, fm.getHitIndex());
        // The third next stays on page 3 and moves from hit 0 to hit 1.
        find(activity, "alpha", true);
        assertEquals(1, fm.getHitIndex());
        find(activity, "alpha", true);
        // After the last hit, one more next reports the end with a toast instead of moving.
        assertEquals("Search complete.", ShadowToast.getTextOfLatestToast());

        // The upper-case query going backwards lands on the last hit of page 3, which shows that
        // matching ignores case.
        find(activity, "ALPHA", false);
        assertEquals(3, rv.getPageNum());
        assertEquals(1, fm.getHitIndex());
        find(activity, "zebra", true);
        assertEquals("No matches found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordOpensRefusesOrCloses() throws Exception
    {
        // The fixture comes from PdfFormTest, and the open document shows 0 pages until a password
        // is accepted.
        File f = PdfFormTest.encrypted(tmp.getRoot());
        PdfActivity activity = PdfFixtures.open(f);
        assertEquals(0, activity.getRenderView().getNumPages());
        PdfFormTest.enterPassword("guess");
        // A wrong password leaves the document closed and keeps the prompt, so the next
        // enterPassword call can still answer it.
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getRenderView().getNumPages());
        PdfFormTest.enterPassword("user");
        assertEquals(1, activity.getRenderView().getNumPages());

        // Each open of the encrypted file shows a new prompt; pressing its negative button
        // finishes that activity.
        PdfActivity other = PdfFixtures.open(f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());

        PdfActivity backed = PdfFixtures.open(f);
        // Dismissing the prompt with back also finishes the activity rather than leaving an empty
        // viewer.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backed.isFinishing());
    }

    @Test
    public void recentDocumentsMoveToFrontAreCappedRenamedAndRemoved() throws Exception
    {
        List<File> files = new ArrayList<File>();
        // Six documents, one more than the list keeps, so the oldest entry is dropped.
        for (int i = 0; i < 6; i++)
            files.add(pages("doc" + i + ".pdf", "page"));
        PdfActivity last = null;
        for (File f : files)
            last = PdfFixtures.open(f);
        // Opening doc2 again moves it to the front instead of adding a duplicate; doc5, opened
        // last in the loop, falls to second place.
        PdfFixtures.open(files.get(2));
        File[] recent = RecentDocuments.getFiles(last);
        // Worked through: opening doc0 to doc5 keeps doc1 to doc5, and reopening doc2 gives doc2,
        // doc5, doc4, doc3, doc1.
        assertEquals(5, recent.length);
        assertEquals(files.get(2).getAbsolutePath(), recent[0].getPath());
        assertEquals(files.get(5).getAbsolutePath(), recent[1].getPath());

        // rename and delete the open document from the menu
        menu(last, "pdf_menu_rename");
        // The rename dialog targets the document open in last, which is doc5.pdf.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        PdfFixtures.find(rename, EditText.class).setText("renamed.pdf");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File renamed = new File(tmp.getRoot(), "renamed.pdf");
        assertTrue(renamed.exists());
        // Renaming moves the file on disk rather than copying it, and the recent entry and the
        // title follow the new name.
        assertFalse(files.get(5).exists());
        assertEquals("renamed.pdf", last.getTitle().toString());
        assertEquals(renamed.getAbsolutePath(), RecentDocuments.getFiles(last)[0].getPath());

        menu(last, "pdf_menu_delete");
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the document by its current, renamed file name.
        assertEquals("Delete renamed.pdf?", shadowOf(delete).getMessage().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(renamed.exists());
        assertTrue(last.isFinishing());
        // Deleting drops the document's recent entry, which leaves 4 of the 5.
        assertEquals(4, RecentDocuments.getFiles(last).length);
    }

    @Test
    public void sendMailsACopyOfTheDocument() throws Exception
    {
        File f = pages("mail.pdf", "page");
        PdfActivity activity = PdfFixtures.open(f);
        menu(activity, "pdf_menu_send");
        // The send item starts a separate activity; it is built by hand here because Robolectric
        // only records the intent and does not launch it.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lormelio.mx.SendAttachmentActivity", send.getComponent().getClassName());
        com.lormelio.mx.SendAttachmentActivity sender = org.robolectric.Robolectric
                .buildActivity(com.lormelio.mx.SendAttachmentActivity.class, send).setup().get();
        Intent chooser = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Emailing mail.pdf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is a copy: it has the same length as the document but is a different
        // file.
        File copy = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(f.length(), copy.length());
        assertFalse(copy.equals(f));
        // The sender finishes itself once it has started the chooser.
        assertTrue(sender.isFinishing());
    }

    @Test
    public void sendKeepsTheUsersOldFolders() throws Exception
    {
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "Photos/a.jpg");
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        // Backdates the folder by four days, which is 345,600,000 ms. The trailing L makes the
        // last step a long multiplication.
        photo.getParentFile().setLastModified(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        PdfActivity activity = PdfFixtures.open(pages("mail.pdf", "page"));
        menu(activity, "pdf_menu_send");
        org.robolectric.Robolectric.buildActivity(com.lormelio.mx.SendAttachmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // The user's file has to survive the send, whatever temporary files the sender creates or
        // clears.
        assertTrue(photo.exists());
    }

    @Test
    public void contentUriIsViewedFromATempFile() throws Exception
    {
        Uri uri = Uri.parse("content://com.example.docs/files/shared.pdf");
        // The resolver serves the bytes of a generated one-page PDF for the content URI, so there
        // is no file path to open directly.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new java.io.FileInputStream(pages("x.pdf", "shared text")));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, PdfActivity.MIME_TYPE);
        PdfActivity activity = org.robolectric.Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        assertEquals(1, activity.getRenderView().getNumPages());
        // The title comes from the URI's last segment, while the document itself is read from a
        // copy on disk that must exist.
        assertEquals("shared.pdf", activity.getTitle().toString());
        assertTrue(activity.getRenderView().getDocument().getFile().exists());
    }

    /**
     * The cast fails if the latest dialog is not an AlertDialog, which the callers treat as a
     * failed test.
     */
    private static AlertDialog latestAlert()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the main looper until a dialog other than before shows, for replies that come from
     * another thread.
     */
    private static AlertDialog awaitDialog(android.app.Dialog before) throws InterruptedException
    {
        // Waits up to 100 rounds of 50 ms, about five seconds, while the latest dialog is still
        // the one passed in, is not showing, or is a ProgressDialog, so a progress spinner is
        // never taken for the reply.
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns the latest dialog even if the wait ran out, so the caller's assertion reports
        // the failure.
        return latestAlert();
    }

    @Test
    public void registerPostsTheFormAndShowsTheReply() throws Exception
    {
        unnamed.StandInServer server = com.qo.android.filemanager.FileManagerHarness.server();
        try
        {
            PdfActivity activity = PdfFixtures.open(pages("reg.pdf", "page"));
            menu(activity, "pdf_menu_register");
            AlertDialog form = latestAlert();
            ((EditText) form.findViewById(ResourceHelper.getViewId("cer_register_first"))).setText("Ann");
            ((EditText) form.findViewById(ResourceHelper.getViewId("cer_register_last"))).setText("Lee");
            ((EditText) form.findViewById(ResourceHelper.getViewId("cer_register_email"))).setText("ann@example.org");
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The form is passed in so awaitDialog skips it and waits for the reply that the
            // server's answer produces.
            AlertDialog reply = awaitDialog(form);
            assertEquals("Thank you for registering, Ann.", shadowOf(reply).getMessage().toString());
            // The server records each request body by path, which lets the test check the posted
            // field names and values.
            java.util.Map<String, String> posted = server.requests("/service/reader/api/register/").get(0);
            assertEquals("Lee", posted.get("lastname"));
            assertEquals("an", posted.get("osplat"));

            menu(activity, "pdf_menu_register");
            // Reopening the menu shows the form again; its neutral button opens the registration
            // page in a browser intent instead of posting.
            latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertTrue(page.getDataString(), page.getDataString().startsWith("http://localhost:18093/register?"));
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void menuUpdateAskToDownloadANewerRelease() throws Exception
    {
        unnamed.StandInServer server = com.qo.android.filemanager.FileManagerHarness.server();
        try
        {
            // The server is told to publish a release named "9.9" before the viewer asks for
            // updates.
            server.publishRelease(1000, "9.9");
            PdfActivity activity = PdfFixtures.open(pages("upd.pdf", "page"));
            // Captured before the menu click so awaitDialog waits for a dialog that is new.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            menu(activity, "pdf_menu_update");
            assertEquals("A new version (9.9) is available.", shadowOf(awaitDialog(before)).getMessage().toString());
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void menuAboutGoToHelpPropertiesAndSettings() throws Exception
    {
        // Two pages with no content and an Info dictionary as object 5, which the trailer entry
        // points to, give the properties dialog a title and an author to show.
        File f = PdfFixtures.write(tmp.getRoot(), "info.pdf", PdfFixtures.build("<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>", "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>", "<</Title(Annual report)/Author(Kim)>>",
                "trailer:/Info 5 0 R"));
        PdfActivity activity = PdfFixtures.open(f);
        menu(activity, "pdf_menu_about");
        assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith("Version"));

        menu(activity, "pdf_menu_goto");
        PdfFixtures.find(latestAlert(), EditText.class).setText("2");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getRenderView().getPageNum());
        // Page 7 does not exist in a two-page document, so the viewer shows a toast and stays on
        // page 2.
        menu(activity, "pdf_menu_goto");
        PdfFixtures.find(latestAlert(), EditText.class).setText("7");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There is no such page.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.getRenderView().getPageNum());

        menu(activity, "pdf_menu_help");
        assertEquals("http://localhost:18093/help", shadowOf(activity).getNextStartedActivity().getDataString());

        menu(activity, "pdf_menu_properties");
        // Properties lists the file name, the Info entries and the MIME type in one message.
        String props = shadowOf(latestAlert()).getMessage().toString();
        assertTrue(props, props.contains("Name: info.pdf") && props.contains("Author: Kim")
                && props.contains("Title: Annual report") && props.contains("Type: application/pdf"));

        menu(activity, "pdf_menu_settings");
        AlertDialog settings = latestAlert();
        // Item 1 of the settings list turns on the hardware layer for the decor view and item 0
        // turns it off again; each choice needs a fresh menu click because picking an item closes
        // the list.
        shadowOf(settings).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.LAYER_TYPE_HARDWARE, activity.getWindow().getDecorView().getLayerType());
        menu(activity, "pdf_menu_settings");
        shadowOf(latestAlert()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.LAYER_TYPE_NONE, activity.getWindow().getDecorView().getLayerType());
    }

    @Test
    public void menuOpenPinPrintAndSaveAs() throws Exception
    {
        File f = pages("menu.pdf", "page");
        PdfActivity activity = PdfFixtures.open(f);
        menu(activity, "pdf_menu_open");
        // Open asks for any content and waits for a result.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri other = Uri.fromFile(pages("other.pdf", "page"));
        // The picked Uri is handed to a new PdfActivity rather than loaded in the current one.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(other));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(other, view.getData());

        // Pinning adds a shortcut whose intent carries the file Uri of the open document.
        menu(activity, "pdf_menu_pin");
        assertEquals("menu.pdf was pinned to the home screen.", ShadowToast.getTextOfLatestToast());
        android.content.pm.ShortcutManager shortcuts = activity.getSystemService(android.content.pm.ShortcutManager.class);
        assertEquals(Uri.fromFile(f), shortcuts.getPinnedShortcuts().get(0).getIntent().getData());

        // Both static flags are set so the print item takes the connector path; they are cleared
        // in finally so other tests see them unset.
        unnamed.DeviceFlags.hasHPNemeaPrinting = true;
        unnamed.DeviceFlags.hasSamsungPrinting = true;
        try
        {
            // The job list may already hold entries from earlier tests, so the count is taken
            // first and only growth by one is asserted.
            int jobs = com.qo.android.hpnemea.PrintServiceConnector.getJobs().size();
            menu(activity, "pdf_menu_print");
            List<File> queued = com.qo.android.hpnemea.PrintServiceConnector.getJobs();
            assertEquals(jobs + 1, queued.size());
            // The newest queued job has the same length as the document, and the activity is
            // recorded as the spool owner.
            assertEquals(f.length(), queued.get(queued.size() - 1).length());
            assertEquals(activity, unnamed.PrintHelper.getSpoolOwner());
        }
        finally
        {
            unnamed.DeviceFlags.hasHPNemeaPrinting = false;
            unnamed.DeviceFlags.hasSamsungPrinting = false;
        }

        // After Save as, the viewer switches to the copy: the title and the render view's document
        // both point at the new file.
        menu(activity, "pdf_menu_save_as");
        PdfFixtures.find(latestAlert(), EditText.class).setText("copy.pdf");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File copy = new File(tmp.getRoot(), "copy.pdf");
        assertEquals(f.length(), copy.length());
        assertEquals("Saved as a new document.", ShadowToast.getTextOfLatestToast());
        assertEquals("copy.pdf", activity.getTitle().toString());
        assertEquals(copy, activity.getRenderView().getDocument().getFile());
    }
}
