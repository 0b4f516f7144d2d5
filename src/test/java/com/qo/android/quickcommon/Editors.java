/*
 * Test helper that writes a one-slide presentation with Apache POI and opens it in the
 * presentation editor through a VIEW intent, as the dispatcher would. The controller it returns is
 * set up, and the main looper has been drained.
 */
package com.qo.android.quickcommon;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.qo.android.quickpoint.Quickpoint;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editors that host the shared controls, as the dispatcher does: a VIEW intent for a
 * file.
 */
public final class Editors {

    private Editors() {
    }

    public static void idle() {
        // Runs every task queued on Robolectric's main looper, so posted UI work is done before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The presentation editor on a one-slide .pptx whose text box at (50, 50) says "Hello". */
    public static ActivityController<Quickpoint> presentation(File dir) throws Exception {
        File file = new File(dir, "deck.pptx");
        // try-with-resources closes both the output stream and the slide show, so the file is
        // complete before the editor reads it.
        try (XMLSlideShow show = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            XSLFTextBox box = show.createSlide().createTextBox();
            // Rectangle takes x, y, width, height: the box starts at (50, 50) and is 400 wide, 100
            // high.
            box.setAnchor(new Rectangle(50, 50, 400, 100));
            box.setText("Hello");
            show.write(out);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.presentationml.presentation")
                .setClassName(RuntimeEnvironment.getApplication(), Quickpoint.class.getName());
        // setup runs create, start and resume; idle then lets work the editor posted while loading
        // finish.
        ActivityController<Quickpoint> controller = Robolectric.buildActivity(Quickpoint.class, intent).setup();
        idle();
        return controller;
    }
}
