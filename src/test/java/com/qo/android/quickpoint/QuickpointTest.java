package com.qo.android.quickpoint;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickpointTest {

    static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File pptx(int slides) throws Exception {
        File file = folder.newFile("deck.pptx");
        try (XMLSlideShow show = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < slides; i++) {
                XSLFSlide slide = show.createSlide();
                XSLFTextBox box = slide.createTextBox();
                box.setAnchor(new Rectangle(50, 50, 400, 100));
                box.setText("Slide " + (i + 1));
            }
            show.write(out);
        }
        return file;
    }

    Quickpoint open(File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime)
                .setClassName(RuntimeEnvironment.getApplication(), Quickpoint.class.getName());
        Quickpoint quickpoint = Robolectric.buildActivity(Quickpoint.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return quickpoint;
    }

    @Test
    public void openShowsThumbnailsAndScrollingLoadsThem() throws Exception {
        Quickpoint quickpoint = open(pptx(12), PPTX);
        SlideStrip strip = quickpoint.slideStrip;
        assertEquals(12, strip.container.getChildCount());
        assertTrue(strip.isLoaded(0));
        assertFalse(strip.isLoaded(11));
        assertEquals(0, quickpoint.getCurrentSlide());
        strip.scrollTo(strip.container.getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.isLoaded(11));
        assertFalse(strip.isLoaded(0));
        assertEquals(11, quickpoint.getCurrentSlide());
    }
}
