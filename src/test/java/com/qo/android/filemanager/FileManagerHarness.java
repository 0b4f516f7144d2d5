package com.qo.android.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.lormelio.LormelioDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import unnamed.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the file manager as the app does (the launcher's intent to LormelioDispatcher, then the
 * intent it sends) and waits for the work the app does off the UI thread.
 */
public class FileManagerHarness {

    public final Context app = RuntimeEnvironment.getApplication();
    public ActivityController<LormelioDispatcher> dispatcher;
    public Intent managerIntent;
    public ActivityController<LormelioFileManager> managerController;
    public LormelioFileManager manager;

    public FileManagerHarness() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    public static File file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes());
        out.close();
        return file;
    }

    public Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LormelioDispatcher.class.getName());
    }

    /** The dispatcher from the intent, and the file manager it starts. */
    public LormelioFileManager start(Intent intent) {
        dispatcher = Robolectric.buildActivity(LormelioDispatcher.class, intent).setup();
        managerIntent = shadowOf(dispatcher.get()).getNextStartedActivity();
        return startManager(managerIntent);
    }

    /** The app's start as another screen of the app sends it (no splash, no update check). */
    public LormelioFileManager start() {
        return start(new Intent().setClassName(app, LormelioDispatcher.class.getName()));
    }

    /**
     * The stand-in server at the port the settings name; while another test run on this machine
     * holds the port, this waits for it (at most 2 min).
     */
    public static StandInServer server() throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                StandInServer server = new StandInServer(StandInServer.PORT);
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    public LormelioFileManager startManager(Intent intent) {
        managerController = Robolectric.buildActivity(LormelioFileManager.class, intent).setup();
        manager = managerController.get();
        settle();
        return manager;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(java.time.Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Runs the UI thread until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the folder loads queued so far, and for those they queue in turn. */
    public void settle() {
        try {
            Field field = manager.fileAdapter.getClass().getDeclaredField("loader");
            field.setAccessible(true);
            ExecutorService loader = (ExecutorService) field.get(manager.fileAdapter);
            for (int i = 0; i < 3; i++) {
                idle();
                loader.submit(() -> { }).get();
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of the file list's rows. */
    public List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ListView list = manager.fileListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(ResourceHelper.getViewId("file_name"))).getText().toString());
        }
        return rows;
    }

    public int row(String name) {
        int index = rows().indexOf(name);
        assertTrue(name + " in " + rows(), index >= 0);
        return index;
    }

    /** A tap on the row with that name. */
    public void tap(String name) {
        int position = row(name);
        manager.fileListView.performItemClick(null, position, position);
        settle();
    }

    /** The back key; gives the first row then shown. */
    public int back() {
        manager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        manager.fileListView.layout(0, 0, 480, 800);
        return manager.fileListView.getFirstVisiblePosition();
    }

    public void menu(String item) {
        shadowOf(manager).clickMenuItem(ResourceHelper.getMenuItemId(item));
        settle();
    }

    public static View toolbar(Activity activity) {
        return activity.findViewById(ResourceHelper.getViewId("file_list_toolbar"));
    }
}
