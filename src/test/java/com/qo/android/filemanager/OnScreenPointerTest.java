/*
 * Tests a device with the on-screen pointer flag: pointing at a file's row must broadcast that
 * file's path, and the watched storage must show newly made files. The static flag is set before
 * the test and cleared after, so other tests in the same process see it off.
 */
package com.qo.android.filemanager;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import unnamed.DeviceFlags;
import unnamed.OnScreenPointer;
import unnamed.OspReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device with an on-screen pointer: pointing at a file's row broadcasts the file's path.
 */
@RunWith(RobolectricTestRunner.class)
public class OnScreenPointerTest {

    private final FileManagerHarness fm = new FileManagerHarness();

    @Before
    public void setUp() {
        DeviceFlags.hasLgOspSupport = true;
    }

    @After
    public void tearDown() {
        DeviceFlags.hasLgOspSupport = false;
    }

    @Test
    public void pointingAtARowBroadcastsItsFile() throws Exception {
        File file = FileManagerHarness.file(FileManagerHarness.storage(), "pointed.docx");
        fm.start();
        fm.tap("SD card");
        View decor = fm.manager.getWindow().getDecorView();
        // Measuring and laying out the window at 480x800 makes the list create row views with
        // positions; before that getChildAt returns no row to point at.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // The list holds views only for shown rows, so the child index is the row's position minus
        // the first visible position.
        View row = fm.manager.fileListView.getChildAt(fm.row("pointed.docx") - fm.manager.fileListView.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);

        // Adding 5 to both coordinates puts the point inside the row, clear of its top-left edge.
        OnScreenPointer.point(fm.app, at[0] + 5, at[1] + 5);
        FileManagerHarness.idle();

        List<Intent> sent = shadowOf((android.app.Application) fm.app).getBroadcastIntents();
        // Only the most recent broadcast is checked, since others may have been sent before it.
        Intent tapped = sent.get(sent.size() - 1);
        assertEquals(OspReceiver.ACTION_FILE_TAPPED, tapped.getAction());
        assertEquals(file.getAbsolutePath(), tapped.getStringExtra("path"));

        // The storage is watched: a file made there shows up in its listing.
        FileManagerHarness.file(FileManagerHarness.storage(), "new.docx");
        // Each poll settles first, so a load queued by the change is done before the rows are
        // read.
        FileManagerHarness.await(() -> {
            fm.settle();
            return fm.rows().contains("new.docx");
        });
    }
}
