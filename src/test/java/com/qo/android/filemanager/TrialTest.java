/*
 * Tests the launch counter and the thirty-day trial kept in the file manager's shared preferences.
 * Each start adds one to numberOfLaunches, and the first start sets timeOfFirstLaunch. A start
 * more than thirty days after that shows the expired dialog, and its button finishes the activity.
 */
package com.qo.android.filemanager;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    private final FileManagerHarness fm = new FileManagerHarness();

    @Test
    public void launchesAreCountedAndTheTrialEndsAfterThirtyDays() {
        // Taken before the first start, so timeOfFirstLaunch can be checked as no earlier than
        // this moment.
        long before = System.currentTimeMillis();
        fm.start();
        SharedPreferences prefs = LormelioFileManager.getPreferences(fm.app);
        assertEquals(1, prefs.getLong("numberOfLaunches", 0));
        assertTrue(prefs.getLong("timeOfFirstLaunch", 0) >= before);
        fm.start();
        assertEquals(2, prefs.getLong("numberOfLaunches", 0));
        assertFalse(fm.manager.isFinishing());

        // Moves the first launch back 31 days, one past the limit: 31 × 86,400,000 ms =
        // 2,678,400,000 ms. That is beyond int's range, so the L suffix is needed to keep the
        // product from overflowing.
        prefs.edit().putLong("timeOfFirstLaunch", before - 31L * 24 * 60 * 60 * 1000).commit();
        fm.start();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This beta version has expired.", shadowOf(expired).getMessage().toString());
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FileManagerHarness.idle();
        assertTrue(fm.manager.isFinishing());
    }
}
