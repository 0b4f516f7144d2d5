/*
 * Tests two parts of ParagraphFormatTab: the alignment grid with its justify toggle, which reports
 * horizontal and vertical codes to a listener, and a static encryption check on a binary
 * PowerPoint document. The alignment test feeds each of the twelve code pairs in and reads them
 * back through onNewAlign; the encryption test writes small PPT files in memory with POI.
 */
package com.qo.android.quickpoint.smtoolbox;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.PowerPointDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParagraphFormatTabTest {

    @Test
    public void alignmentKeysAndCodesRoundTripAndJustifyTogglesTheRow() {
        ParagraphFormatTab tab = new ParagraphFormatTab(RuntimeEnvironment.getApplication());
        List<String> told = new ArrayList<>();
        // The listener records each horizontal/vertical pair; its last entry is the latest report.
        tab.formatListener = (h, v) -> told.add(h + "/" + v);
        String[][] pairs = {{"l", "t"}, {"l", "ctr"}, {"l", "b"}, {"ctr", "t"}, {"ctr", "ctr"}, {"ctr", "b"},
            {"r", "t"}, {"r", "ctr"}, {"r", "b"}, {"just", "t"}, {"just", "ctr"}, {"just", "b"}};
        // For each pair, justify must be checked only for just, and feeding the widget's resulting
        // alignment back to onNewAlign must report the same pair.
        for (String[] pair : pairs) {
            tab.setAlignment(pair[0], pair[1]);
            assertEquals(pair[0].equals("just"), tab.justifyButton.isChecked());
            tab.onNewAlign(tab.alignWidget.alignment);
            assertEquals(pair[0] + "/" + pair[1], told.get(told.size() - 1));
        }
        // From right and centre, turning justify on gives alignment 13 and reports just/ctr;
        // turning it off gives 5 and reports ctr/ctr.
        tab.setAlignment("r", "ctr");
        tab.justifyButton.performClick();
        assertEquals(13, tab.alignWidget.alignment);
        assertEquals("just/ctr", told.get(told.size() - 1));
        tab.justifyButton.performClick();
        assertEquals(5, tab.alignWidget.alignment);
        assertEquals("ctr/ctr", told.get(told.size() - 1));

        // Disabling resets the alignment to 0 and disables the justify button.
        tab.setEnabledState(false);
        assertEquals(0, tab.alignWidget.alignment);
        assertFalse(tab.justifyButton.isEnabled());
    }

    /**
     * Writes a one-slide PPT to memory, encrypted when the password is non-null, and reopens it as
     * a POIFS file system so entries can be removed; the password is cleared in finally because
     * POI keeps it per thread.
     */
    private static POIFSFileSystem ppt(String password) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Biff8EncryptionKey.setCurrentUserPassword(password);
        try (HSLFSlideShow show = new HSLFSlideShow()) {
            show.createSlide().createTextBox().setText("Slide");
            show.write(out);
        } finally {
            Biff8EncryptionKey.setCurrentUserPassword(null);
        }
        return new POIFSFileSystem(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void encryptionFoundBySummaryEntryOrByTheEditRecords() throws Exception {
        assertFalse(ParagraphFormatTab.isEncrypted(new PowerPointDocument(ppt(null))));
        POIFSFileSystem locked = ppt("secret");
        assertTrue(ParagraphFormatTab.isEncrypted(new PowerPointDocument(locked)));
        // With the EncryptedSummary entry deleted, the check must still find the document
        // encrypted without that entry.
        locked.getRoot().getEntry("EncryptedSummary").delete();
        assertTrue(ParagraphFormatTab.isEncrypted(new PowerPointDocument(locked)));
    }
}
