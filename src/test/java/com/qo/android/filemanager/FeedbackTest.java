/*
 * Tests the rate-the-app prompt by driving the dispatcher and file manager through
 * FileManagerHarness. A StandInServer started before and stopped after each test records the app's
 * /feedback requests, and sent asks whether one carried a given action. The first test reaches the
 * prompt through five open-and-close cycles; the second seeds the preference counters one short so
 * the start alone shows it.
 */
package com.qo.android.filemanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import unnamed.Prefs;
import unnamed.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate-the-app prompt: the file manager counts its launches, the app's start counts the
 * documents closed cleanly, and the fifth clean close brings the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * A fresh harness per test; its constructor marks external storage as mounted.
     */
    private final FileManagerHarness fm = new FileManagerHarness();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // FileManagerHarness.server retries while another run holds the port, so overlapping runs
        // wait rather than fail.
        server = FileManagerHarness.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean sent(String action) {
        // Each recorded request is a query whose "action" value is compared; anyMatch is false
        // while nothing has arrived yet, which is why callers poll it with await.
        return server.requests("/feedback").stream().anyMatch(query -> action.equals(query.get("action")));
    }

    /** Opens the document in the file manager and closes its editor; the file manager comes back. */
    private void openAndCloseDocument() {
        // Only the first cycle starts at the root list; later ones come back in the folder left,
        // where the document row is already shown.
        if (fm.manager.isRootFolder()) {
            fm.tap("SD card");
        }
        fm.tap("doc.docx");
        // Hands the manager's pick (result -1, RESULT_OK) to the dispatcher as the reply to the
        // intent that started the manager, which makes the dispatcher start the editor.
        shadowOf(fm.dispatcher.get()).receiveResult(fm.managerIntent, -1, shadowOf(fm.manager).getResultIntent());
        Intent editor = shadowOf(fm.dispatcher.get()).getNextStartedActivity();
        // Result 0 with no data stands for the editor closing; the dispatcher then starts the file
        // manager again, and that intent replaces managerIntent for the next cycle.
        shadowOf(fm.dispatcher.get()).receiveResult(editor, 0, null);
        fm.managerIntent = shadowOf(fm.dispatcher.get()).getNextStartedActivity();
        fm.startManager(fm.managerIntent);
    }

    @Test
    public void theFifthCleanCloseBringsThePromptAndLoveItRatesTheApp() throws Exception {
        FileManagerHarness.file(FileManagerHarness.storage(), "doc.docx");
        fm.start();
        // The dialog latest before any cycle, possibly null; the loop asserts no new dialog
        // appears during the first four closes.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 4; i++) {
            openAndCloseDocument();
            assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        }
        openAndCloseDocument();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(last, prompt);
        assertEquals("Enjoying the app?", shadowOf(prompt).getTitle().toString());

        // Item 0 followed by the positive button must start a view of the app's store page, set
        // feedback_dialog_shown and report action "0".
        shadowOf(prompt).clickOnItem(0);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FileManagerHarness.idle();
        assertEquals("market://details?id=com.qo.android.am3", shadowOf(fm.manager).getNextStartedActivity().getDataString());
        assertTrue(Prefs.getBoolean(fm.app, "feedback_dialog_shown"));
        FileManagerHarness.await(() -> sent("0"));
    }

    @Test
    public void backOnThePromptAsksAgainLater() {
        // With the clean-close flag and both counters at 4, the start itself brings the prompt
        // without any cycle.
        Prefs.putBoolean(fm.app, "document_cleanly_closed", true);
        Prefs.putInt(fm.app, "opened_files_count", 4);
        Prefs.putInt(fm.app, "closed_files_count", 4);
        fm.start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app?", shadowOf(prompt).getTitle().toString());

        // Back dismisses without a choice: the shown flag stays false and closed_files_count
        // resets to 0, so the prompt needs another run of closes, and action "2" is reported.
        prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        FileManagerHarness.idle();
        assertFalse(prompt.isShowing());
        assertFalse(Prefs.getBoolean(fm.app, "feedback_dialog_shown"));
        assertEquals(0, Prefs.getInt(fm.app, "closed_files_count"));
        FileManagerHarness.await(() -> sent("2"));
    }
}
