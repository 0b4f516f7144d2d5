/*
 * Drives Save As in the Quickword activity and inspects what was written. edited() opens a
 * generated .docx and makes a text insert and a column insert, saveAs() picks an entry of the Save
 * As dialog by index, and part() pulls one named entry out of the saved zip. Tests match raw XML
 * in saved .docx parts, reopen saved files and compare their document model, and check the .txt
 * and .doc output. The last test first runs a second activity in front of the first.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.search.QWSearchBar;

import unnamed.ElementPath;
import unnamed.TableElement;
import unnamed.WordDocument;

/**
 * Save as .docx, .doc and .txt from the menu; what is written opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Inserts at path (0, 5) of block 0, which later asserts show yields "Hello & <big> world", so
     * saves must escape XML-special characters. It then places a collapsed selection in a cell of
     * the table in block 1 and inserts a column, giving the three-cell rows asserted later.
     */
    private Quickword edited() throws Exception {
        Quickword q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "a.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        EditorController editor = q.getEditorController();
        editor.getSelection().selectRange(new ElementPath(0, 5), new ElementPath(0, 5));
        editor.insertText(" & <big>");
        editor.getSelection().selectRange(new ElementPath(1, 0).inCell(0, 1, 0, 0), new ElementPath(1, 0).inCell(0, 1, 0, 0));
        editor.getTableController().insertColumn(true);
        return q;
    }

    /**
     * Clicks Save As through the activity menu, then the list item at index type of the dialog
     * that opens. The tests use 0 for .docx, 1 for .doc and 2 for .txt, as the files they read
     * afterwards show.
     */
    private void saveAs(Quickword q, int type) {
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_save_as"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(type);
    }

    /**
     * Reads the whole file into memory and walks the zip entries in order, returning the first
     * entry whose name matches, decoded as UTF-8. A missing entry fails the test instead of
     * returning null.
     */
    private static String part(File docx, String name) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(docx.toPath())))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals(name)) {
                    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        throw new AssertionError("no part " + name);
    }

    @Test
    public void docxSavedOpensAgainWithTheEdits() throws Exception {
        Quickword q = edited();
        saveAs(q, 0);
        // The save keeps the opened file's name, so a.docx in the temp folder is overwritten.
        File file = new File(folder.getRoot(), "a.docx");
        assertEquals("Saved as a.docx", ShadowToast.getTextOfLatestToast());
        // Saved XML is matched as exact substrings, so attribute order and self-closing forms must
        // stay exactly as written here.
        assertTrue(part(file, "word/footnotes.xml").contains("<w:footnote w:type=\"normal\" w:id=\"1\"><w:p><w:r><w:footnoteRef/></w:r>"));
        assertTrue(part(file, "word/footnotes.xml").contains("<w:footnote w:type=\"separator\" w:id=\"-1\">"));
        assertTrue(part(file, "word/styles.xml").contains("w:styleId=\"Title\""));
        assertTrue(part(file, "word/document.xml").contains(
                "<w:footerReference w:type=\"default\" r:id=\"rId5\"/><w:footnotePr><w:numFmt w:val=\"lowerRoman\"/></w:footnotePr><w:pgSz w:w=\"11906\" w:h=\"16838\"/></w:sectPr>"));

        Quickword again = QuickwordOpenTest.open(file, QuickwordOpenTest.DOCX);
        WordDocument d = again.getAdapter().getDocumentObject();
        XParagraph first = (XParagraph) d.getBlock(0);
        assertEquals("Hello & <big> world", first.getText());
        assertTrue(((XCharacterRun) first.getRuns().get(0)).getProps().isBold());
        assertEquals("Title", first.getStyleId());
        TableElement t = (TableElement) d.getBlock(1);
        assertEquals(3, t.getRows().get(0).getCells().size());
        assertEquals(3, t.getGrid().size());
        assertEquals(2000, t.getCell(0, 0).getWidth());
        assertEquals(0xFF0000, t.getCell(0, 0).getCellProperties().getShadingColor());
        assertEquals(400, t.getRows().get(0).getRowHeight());
        assertEquals("A note", ((XParagraph) d.getFootnote(1).getBlock(0)).getText());
        assertEquals("F1", ((XParagraph) d.getHeaderFooter("footer").getBlock(0)).getText());
        assertEquals(1, d.textBoxes.size());
        assertEquals("http://localhost/", d.relations.get(d.hyperlinks.get(0)));
        assertEquals("Calibri", d.fontTable.getFontNames().get(0));
    }

    @Test
    public void anUntouchedTableKeepsItsBordersAndHasNoGridWhereItHadNone() throws Exception {
        // Table with auto width and borders, one border carrying only a val attribute. The
        // expected string runs from <w:tbl> straight to <w:tr>, so finding it after an unedited
        // save also proves that no w:tblGrid was added.
        String table = "<w:tbl><w:tblPr><w:tblW w:w=\"0\" w:type=\"auto\"/><w:tblBorders><w:top w:val=\"single\"/>"
                + "<w:bottom w:val=\"single\" w:sz=\"4\" w:space=\"0\" w:color=\"auto\"/></w:tblBorders></w:tblPr><w:tr>";
        Quickword q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "p.docx",
                "<w:p/>" + table + "<w:tc><w:p/></w:tc></w:tr></w:tbl>"), QuickwordOpenTest.DOCX);
        saveAs(q, 0);
        String xml = part(new File(folder.getRoot(), "p.docx"), "word/document.xml");
        assertTrue(xml, xml.contains(table));
    }

    @Test
    public void aCellEndingInATableIsSavedWithAParagraphAfterIt() throws Exception {
        Quickword q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "n.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        ElementPath b1 = new ElementPath(1, 0).inCell(0, 1, 0, 0);
        q.getEditorController().getSelection().selectRange(b1, b1);
        q.getEditorController().getTableController().insertTable(1, 1);
        saveAs(q, 0);
        String xml = part(new File(folder.getRoot(), "n.docx"), "word/document.xml");
        // A cell whose content ends in a nested table must get an empty paragraph before the cell
        // closes.
        assertTrue(xml, xml.contains("</w:tbl><w:p/></w:tc>"));
    }

    @Test
    public void textAndDocSavedHoldTheText() throws Exception {
        Quickword q = edited();
        saveAs(q, 2);
        String text = new String(Files.readAllBytes(new File(folder.getRoot(), "a.txt").toPath()), StandardCharsets.UTF_8);
        // One line per paragraph; within a table row, cell texts are joined by tabs before the
        // newline, so an empty last cell leaves a trailing tab.
        assertEquals("Hello & <big> world\nA1\tB1\t\nA2\t\na link\n", text);
        saveAs(q, 1);
        File doc = new File(folder.getRoot(), "a.doc");
        // The .doc save writes RTF, so the file is checked for the RTF header and then reopened
        // with the msword MIME type.
        assertTrue(new String(Files.readAllBytes(doc.toPath()), StandardCharsets.US_ASCII).startsWith("{\\rtf1"));
        Quickword again = QuickwordOpenTest.open(doc, "application/msword");
        WordDocument d = again.getAdapter().getDocumentObject();
        assertEquals("Hello & <big> world", ((XParagraph) d.getBlock(0)).getText());
        assertEquals("B1", ((XParagraph) ((TableElement) d.getBlock(1)).getCell(0, 1).getBlock(0)).getText());
        assertEquals("a link", ((XParagraph) d.getBlock(2)).getText().trim());
    }

    @Test
    public void afterASecondDocumentClosesTheFirstTypesFindsAndSavesItsText() throws Exception {
        // Activity a opens a.docx and is paused and stopped, as if sent to the background, before
        // b opens b.docx.
        ActivityController<Quickword> a = Robolectric.buildActivity(Quickword.class, QuickwordOpenTest.view(
                Docs.docx(folder.getRoot(), "a.docx", Docs.BODY), QuickwordOpenTest.DOCX)).setup().pause().stop();
        ActivityController<Quickword> b = Robolectric.buildActivity(Quickword.class, QuickwordOpenTest.view(
                Docs.docx(folder.getRoot(), "b.docx", "<w:p/>"), QuickwordOpenTest.DOCX)).setup();
        // b closes with Back and is destroyed before a restarts, so a's editing, search and save
        // are checked after another document came and went.
        b.get().onBackPressed();
        b.pause().stop().destroy();
        Quickword q = a.restart().resume().get();
        // Presses a point on the page briefly, then waits past the double-tap timeout so the tap
        // stands alone before the X key is typed.
        float[] p = GestureTest.at(q.getPageControl(), 0, 5);
        GestureTest.press(q, p, 20);
        GestureTest.idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        q.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        GestureTest.press(q, p, ViewConfiguration.getLongPressTimeout() + 100);
        shadowOf(q).clickMenuItem(ResourceHelper.getMenuItemId("menu_quickword_find"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof QWSearchBar);
        saveAs(q, 0);
        // The typed x landed inside the first word, which the saved text shows as Hellox.
        assertTrue(part(new File(folder.getRoot(), "a.docx"), "word/document.xml").contains(">Hellox world</w:t>"));
    }
}
