/*
 * Tests the file manager's jobs that reach a server: the banner fetch with its on-disk cache and
 * offline fallback, the activity that reloads the banner, the splash and release offer on a
 * launcher start, and the update check. setUp gives each test a freshly started local server from
 * FileManagerHarness, and tearDown stops it. The banner's cache file is shared by the whole
 * process, so setUp removes it before each test. This keeps one test's fetch from serving another
 * test. Background work is awaited through polled conditions such as a finished loader thread or a
 * changed dialog.
 */
package com.qo.android.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.qo.android.base.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.BannerLoader;
import unnamed.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the servers (banner, update check), with the stand-in server on this
 * machine, and the splash that comes with the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The harness holds the app, the started file manager activity (fm.manager) and tap and menu
     * helpers. JUnit builds a new test instance for each method, so each test gets its own
     * harness.
     */
    private final FileManagerHarness fm = new FileManagerHarness();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The cache folder is the process's: a banner cached by an earlier test is dropped.
        if (com.qo.android.filesystem.StorageHelper.getCacheDir() != null) {
            // The null check keeps setUp from asking for the cache file while StorageHelper has no
            // cache folder.
            BannerLoader.getCacheFile().delete();
        }
        server = FileManagerHarness.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView banner() {
        // The view is looked up again on each call from whatever activity fm.manager holds. Calls
        // made after another fm.start therefore see that start's view.
        return (WebView) fm.manager.findViewById(ResourceHelper.getViewId("wv1"));
    }

    private static String read(File file) throws Exception {
        // Reads the whole file and decodes it as UTF-8, so the cached HTML can be compared as a
        // string.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static boolean noBannerLoads() {
        // True once no live thread is named BannerLoader. The tests take that to mean the fetch
        // has ended and its cache file is written.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BannerLoader"));
    }

    @Test
    public void theBannerComesFromTheServerThenFromTheCacheAndOnlyAtTheRoot() throws Exception {
        server.publishBanner("<html><body>Spring news</body></html>");
        fm.start();
        // Waits until the WebView has loaded the cached copy, whose URL ends in
        // webviewCache/banner.html. String.valueOf turns a null URL, before any load, into "null",
        // so the check stays false instead of throwing.
        FileManagerHarness.await(() -> String.valueOf(shadowOf(banner()).getLastLoadedUrl()).endsWith("webviewCache/banner.html"));
        // The loader thread may outlive the load shown above, so waiting for it to end keeps the
        // file read below from racing its write.
        FileManagerHarness.await(ServerJobsTest::noBannerLoads);
        assertEquals("<html><body>Spring news</body></html>", read(BannerLoader.getCacheFile()));
        // get(0) is the /banner request made by this start, and it must carry a version parameter.
        assertTrue(server.requests("/banner").get(0).containsKey("version"));

        // Shown again within the day, the banner comes from the cache: the server is not needed.
        server.setAvailable(false);
        fm.start();
        FileManagerHarness.await(ServerJobsTest::noBannerLoads);
        assertTrue(String.valueOf(shadowOf(banner()).getLastLoadedUrl()).endsWith("webviewCache/banner.html"));
        assertEquals(View.VISIBLE, banner().getVisibility());

        fm.tap("SD card");
        // Tapping into the SD card folder leaves the root. The banner becomes INVISIBLE, not GONE,
        // so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, banner().getVisibility());
    }

    @Test
    public void offlineWithNothingCachedTheFallbackBannerShows() {
        ConnectivityManager connectivity = (ConnectivityManager) fm.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline. With the cache cleared in setUp
        // there is nothing on disk either, so the built-in page is given inline through
        // loadDataWithBaseURL, not as a URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fm.start();
        assertTrue(shadowOf(banner()).getLastLoadDataWithBaseURL().data.contains("Office documents"));
    }

    @Test
    public void reloadBannerActivityFetchesTheBannerAndEnds() throws Exception {
        // The activity runs on its own, without the file manager, and finishes itself once its
        // fetch is done; await polls isFinishing for that.
        ReloadBannerActivity activity = Robolectric.buildActivity(ReloadBannerActivity.class).setup().get();
        FileManagerHarness.await(activity::isFinishing);
        // No banner is published in this test, so the expected text is what the server returns
        // without publishBanner.
        assertTrue(read(BannerLoader.getCacheFile()).contains("What is new in version 1.0"));
    }

    @Test
    public void theStartShowsTheSplashAndOffersANewerRelease() {
        // The update test below treats release 1 as current, so release 2 is newer and should be
        // offered.
        server.publishRelease(2, "2.0");
        // The launcher intent is what brings the splash and the automatic update check.
        fm.start(fm.launcherIntent());
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Office documents on your device", shadowOf((AlertDialog) splash).getMessage().toString());
        // Advancing the looper by three seconds of clock lets the splash's timer dismiss it.
        FileManagerHarness.idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());

        // The offer follows the background check, so the test waits until the latest dialog is no
        // longer the splash.
        FileManagerHarness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != splash);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version (2.0) is available.", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FileManagerHarness.idle();
        // The positive button starts an activity whose data is the download URL for release 2.0 on
        // the local server's port.
        Intent download = shadowOf(fm.manager).getNextStartedActivity();
        assertEquals("http://localhost:18093/download/2.0", download.getDataString());
    }

    @Test
    public void updateChecksTellWhenUpToDateOrTheServerIsAway() {
        server.publishRelease(1, "1.0");
        fm.start();
        fm.menu("check_for_updates");
        // With release 1 published, the menu check reports up to date through a toast.
        FileManagerHarness.await(() -> "You have the latest version.".equals(ShadowToast.getTextOfLatestToast()));

        server.setAvailable(false);
        // With the server unavailable, a launcher start's automatic check fails and its toast says
        // so, without any menu action.
        fm.start(fm.launcherIntent());
        FileManagerHarness.await(() -> "Cannot contact the server to check for updates.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
