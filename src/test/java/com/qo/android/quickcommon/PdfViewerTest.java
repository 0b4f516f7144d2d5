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
        return PdfFixtures.write(tmp.getRoot(), name, PdfFixtures.build(objs.toArray(new String[0])));
    }

    private static void menu(PdfActivity activity, String item)
    {
        shadowOf(activity).clickMenuItem(ResourceHelper.getMenuItemId(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void find(PdfActivity activity, String text, boolean next)
    {
        ((EditText) activity.findViewById(ResourceHelper.getViewId("pdf_find_text"))).setText(text);
        activity.findViewById(ResourceHelper.getViewId(next ? "pdf_find_next" : "pdf_find_prev")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findNextAndPreviousWrapAroundTheDocument() throws Exception
    {
        PdfActivity activity = PdfFixtures.open(pages("find.pdf", "alpha beta", "gamma", "alpha and alpha"));
        RenderView rv = activity.getRenderView();
        menu(activity, "pdf_menu_find");
        assertEquals(View.VISIBLE, activity.findViewById(ResourceHelper.getViewId("pdf_find_bar")).getVisibility());
        FindManager fm = rv.getFindManager();
        find(activity, "alpha", true);
        assertEquals(1, rv.getPageNum());
        find(activity, "alpha", true);
        assertEquals(3, rv.getPageNum());
        assertEquals(0, fm.getHitIndex());
        find(activity, "alpha", true);
        assertEquals(1, fm.getHitIndex());
        find(activity, "alpha", true);
        assertEquals("Search complete.", ShadowToast.getTextOfLatestToast());

        find(activity, "ALPHA", false);
        assertEquals(3, rv.getPageNum());
        assertEquals(1, fm.getHitIndex());
        find(activity, "zebra", true);
        assertEquals("No matches found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordOpensRefusesOrCloses() throws Exception
    {
        File f = PdfFormTest.encrypted(tmp.getRoot());
        PdfActivity activity = PdfFixtures.open(f);
        assertEquals(0, activity.getRenderView().getNumPages());
        PdfFormTest.enterPassword("guess");
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getRenderView().getNumPages());
        PdfFormTest.enterPassword("user");
        assertEquals(1, activity.getRenderView().getNumPages());

        PdfActivity other = PdfFixtures.open(f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void recentDocumentsMoveToFrontAreCappedRenamedAndRemoved() throws Exception
    {
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < 6; i++)
            files.add(pages("doc" + i + ".pdf", "page"));
        PdfActivity last = null;
        for (File f : files)
            last = PdfFixtures.open(f);
        PdfFixtures.open(files.get(2));
        File[] recent = RecentDocuments.getFiles(last);
        assertEquals(5, recent.length);
        assertEquals(files.get(2).getAbsolutePath(), recent[0].getPath());
        assertEquals(files.get(5).getAbsolutePath(), recent[1].getPath());

        // rename and delete the open document from the menu
        menu(last, "pdf_menu_rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        PdfFixtures.find(rename, EditText.class).setText("renamed.pdf");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File renamed = new File(tmp.getRoot(), "renamed.pdf");
        assertTrue(renamed.exists());
        assertFalse(files.get(5).exists());
        assertEquals("renamed.pdf", last.getTitle().toString());
        assertEquals(renamed.getAbsolutePath(), RecentDocuments.getFiles(last)[0].getPath());

        menu(last, "pdf_menu_delete");
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete renamed.pdf?", shadowOf(delete).getMessage().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(renamed.exists());
        assertTrue(last.isFinishing());
        assertEquals(4, RecentDocuments.getFiles(last).length);
    }

    @Test
    public void sendMailsACopyOfTheDocument() throws Exception
    {
        File f = pages("mail.pdf", "page");
        PdfActivity activity = PdfFixtures.open(f);
        menu(activity, "pdf_menu_send");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lormelio.mx.SendAttachmentActivity", send.getComponent().getClassName());
        com.lormelio.mx.SendAttachmentActivity sender = org.robolectric.Robolectric
                .buildActivity(com.lormelio.mx.SendAttachmentActivity.class, send).setup().get();
        Intent chooser = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Emailing mail.pdf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File copy = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(f.length(), copy.length());
        assertFalse(copy.equals(f));
        assertTrue(sender.isFinishing());
    }

    @Test
    public void contentUriIsViewedFromATempFile() throws Exception
    {
        Uri uri = Uri.parse("content://com.example.docs/files/shared.pdf");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new java.io.FileInputStream(pages("x.pdf", "shared text")));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, PdfActivity.MIME_TYPE);
        PdfActivity activity = org.robolectric.Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        assertEquals(1, activity.getRenderView().getNumPages());
        assertEquals("shared.pdf", activity.getTitle().toString());
        assertTrue(activity.getRenderView().getDocument().getFile().exists());
    }
}
