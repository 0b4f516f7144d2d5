/*
 * Tests LormelioDispatcher, the activity that receives documents. It picks an editor by file
 * extension when the MIME type is generic and by MIME type otherwise, forwards the intent and
 * finishes. It refuses when the trial has ended and shows a message for unsupported or missing
 * files. Through the package manager, it checks that outside VIEW intents for Office files resolve
 * only to the dispatcher, and that the editors are not exported. It also follows the
 * pick-then-edit flow, in which a text file is opened again with the encoding the editor returned.
 */
package com.qo.android.lormelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.qo.android.filemanager.LormelioFileManager;
import com.qo.android.quickpoint.Quickpoint;
import com.qo.android.quickword.Quickword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start with a document: it opens in the editor of its type, by MIME type or else by
 * extension; what the app can't open gets a message.
 */
@RunWith(RobolectricTestRunner.class)
public class LormelioDispatcherTest {

    private static File file(String name) throws Exception {
        // Creates an empty file of that name in the app's files folder, so the dispatcher sees an
        // existing document.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        new FileOutputStream(file).close();
        return file;
    }

    private static LormelioDispatcher view(File file, String mime) {
        // Builds a VIEW intent addressed to the dispatcher with the file URI and the given MIME
        // type, which may be null. setup takes the activity through its start, so its choice is
        // made by the time this returns.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(RuntimeEnvironment.getApplication(), LormelioDispatcher.class.getName())
                .setDataAndType(Uri.fromFile(file), mime);
        return Robolectric.buildActivity(LormelioDispatcher.class, intent).setup().get();
    }

    @Test
    public void aDocumentOpensInTheEditorForItsType() throws Exception {
        // The generic octet-stream type leaves the .pptx extension to decide. The forwarded intent
        // keeps the original type.
        LormelioDispatcher byExtension = view(file("slides.pptx"), "application/octet-stream");
        Intent editor = shadowOf(byExtension).getNextStartedActivity();
        assertEquals("com.qo.android.quickpoint.Quickpoint", editor.getComponent().getClassName());
        assertEquals("application/octet-stream", editor.getType());
        assertTrue(byExtension.isFinishing());

        // The name has no extension, so here the application/pdf type chooses the PDF viewer.
        LormelioDispatcher byMime = view(file("download"), "application/pdf");
        assertEquals("com.qo.android.quickcommon.PdfActivity", shadowOf(byMime).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedTextFileOpensWithTheEncodingTheEditorChose() throws Exception {
        File text = file("notes.txt");
        // A MAIN start with no document makes the dispatcher ask for a file through
        // startActivityForResult.
        LormelioDispatcher dispatcher = Robolectric.buildActivity(LormelioDispatcher.class,
                new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), LormelioDispatcher.class.getName())).setup().get();
        Intent pick = shadowOf(dispatcher).getNextStartedActivityForResult().intent;
        // The pick result carries the chosen file both as data and in the output string-array
        // extra.
        shadowOf(dispatcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text))
                .putExtra("output", new String[] {text.getPath()}));
        Intent edit = shadowOf(dispatcher).getNextStartedActivityForResult().intent;

        ActivityController<Quickword> controller = Robolectric.buildActivity(Quickword.class, edit);
        // The calling activity is set before setup so the editor can return a result. The editor's
        // result code and intent are then passed back to the dispatcher by hand.
        shadowOf(controller.get()).setCallingActivity(dispatcher.getComponentName());
        Quickword editor = controller.setup().get();
        shadowOf(dispatcher).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // On that result the dispatcher starts the text editor again, now with the encoding the
        // editor chose, UTF-8.
        Intent again = shadowOf(dispatcher).getNextStartedActivityForResult().intent;
        assertEquals(Quickword.class.getName(), again.getComponent().getClassName());
        assertEquals("UTF-8", again.getStringExtra("encoding"));
    }

    @Test
    public void afterTheTrialNoDocumentOpens() throws Exception {
        // The first launch is set to now, so thirty days cannot have passed. The expiry here must
        // therefore come from the 100 launches.
        LormelioFileManager.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("numberOfLaunches", 100).putLong("timeOfFirstLaunch", System.currentTimeMillis()).commit();
        LormelioDispatcher dispatcher = view(file("letter.docx"), null);
        // No editor is started; only the expired dialog appears, and its button finishes the
        // dispatcher once the main looper runs the click's work.
        assertNull(shadowOf(dispatcher).getNextStartedActivity());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This beta version has expired.", shadowOf(expired).getMessage().toString());
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dispatcher.isFinishing());
    }

    @Test
    public void aDocumentFromOutsideReachesOnlyTheDispatcher() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String[][] documents = {{"letter.docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"slides.pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"}};
        // Each Office type must resolve to exactly one activity, the dispatcher, so outside apps
        // cannot hand documents straight to an editor.
        for (String[] document : documents) {
            List<ResolveInfo> found = pm.queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file(document[0])), document[1]), 0);
            assertEquals(1, found.size());
            assertEquals(LormelioDispatcher.class.getName(), found.get(0).activityInfo.name);
        }
        for (Class<?> editor : new Class<?>[] {Quickword.class, Quickpoint.class}) {
            // The editors are not exported, so only the app itself can start them.
            assertFalse(pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), editor.getName()), 0).exported);
        }
    }

    @Test
    public void whatCannotBeOpenedIsSaid() throws Exception {
        // An .mp3 with no MIME type is unsupported. Dismissing the message finishes the dispatcher
        // once the looper has run.
        LormelioDispatcher unsupported = view(file("song.mp3"), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This file type is not supported.", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unsupported.isFinishing());

        // A .docx path that was never created gets a different message: the file cannot be opened.
        view(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.docx"), null);
        assertEquals("The file cannot be opened.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
