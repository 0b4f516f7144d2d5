/*
 * Checks the lower-level rules the screen tests depend on. These are the table model's cell and
 * row setters, how MVDocxAdapter sends progress and redraw messages to its UI handler, aborting a
 * load with back, and what DocxReader makes of content controls, nested tables, pictures and
 * anchor links. Most tests build objects directly or read a generated docx from the temporary
 * folder. Only the abort test starts the activity.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.BorderProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.DocxReader;
import unnamed.ElementPath;
import unnamed.InternalHandle;
import unnamed.LoadAbortedException;
import unnamed.PathUtils;
import unnamed.TableElement;
import unnamed.WordDocument;

/**
 * The rules the jobs rest on: the table model's fields, the adapter's messages and the reader's
 * less common parts.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachCellBorderAndSizeKeepsItsOwnField() {
        XTableCell cell = new XTableCell(new WordDocument());
        // Four borders with widths 1 to 4 are distinct objects, so assertSame shows each setter
        // stores its own side. The unset bottom stays null.
        BorderProperties[] sides = new BorderProperties[4];
        for (int i = 0; i < 4; i++) {
            sides[i] = new BorderProperties("single", i + 1, "000000");
        }
        cell.setBorderTop(sides[0]);
        cell.setBorderLeft(sides[1]);
        cell.setBorderRight(sides[2]);
        assertSame(sides[0], cell.getBorderTop());
        assertSame(sides[1], cell.getBorderLeft());
        assertSame(sides[2], cell.getBorderRight());
        assertNull(cell.getCellProperties().getBottomBorder());
        cell.setWidth(1234);
        // A grid span set through the properties comes back through getGridSpan, just as the width
        // does through getWidth.
        cell.getCellProperties().setGridspan(3);
        assertEquals(1234, cell.getWidth());
        assertEquals(3, cell.getGridSpan());
        // The row is built with a null argument, and its widthBefore starts at 0.
        XTableRow row = new XTableRow(null);
        row.setRowHeight(500);
        row.setHeightRule(2);
        assertEquals(500, row.getRowHeight());
        assertEquals(2, row.getHeightRule());
        assertEquals(0, row.getRowProperties().getWidthBefore());
    }

    @Test
    public void theAdapterSendsProgressAndRedrawOnlyWhereItMay() {
        List<Message> sent = new ArrayList<>();
        // The Handler send methods funnel into sendMessageAtTime, so overriding it records every
        // message instead of queueing it. Message.obtain(msg) copies each one so its fields can
        // still be read afterwards.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent.add(Message.obtain(msg));
                return true;
            }
        };
        MVDocxAdapter adapter = new MVDocxAdapter();
        adapter.setUiHandler(handler);
        // Progress is sent as a percentage: 50 of 200 gives arg1 25, and 7 of 5 gives 101. 0 of 0
        // sends nothing, which leaves two progress messages and one redraw.
        adapter.updateProgress(50, 200);
        adapter.updateProgress(7, 5);
        adapter.updateProgress(0, 0);
        adapter.requestRedraw();
        assertEquals(3, sent.size());
        assertEquals(4, sent.get(0).what);
        assertEquals(25, sent.get(0).arg1);
        assertEquals(101, sent.get(1).arg1);
        assertEquals(2, sent.get(2).what);
        // With the handler removed, progress and redraw send nothing and do not throw. Once
        // aborted is set, requestRedraw throws LoadAbortedException and still sends nothing.
        adapter.removeUIHandler();
        adapter.updateProgress(1, 2);
        adapter.requestRedraw();
        adapter.aborted = true;
        try {
            adapter.requestRedraw();
            fail("an aborted load goes on");
        } catch (LoadAbortedException expected) {
            assertEquals(3, sent.size());
        }
        // With readOnly set, the same call returns normally even though aborted is still true.
        adapter.readOnly = true;
        adapter.requestRedraw();
    }

    @Test
    public void backDuringTheLoadAbortsIt() throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            body.append("<w:p><w:r><w:t>p").append(i).append("</w:t></w:r></w:p>");
        }
        ActivityController<Quickword> c = Robolectric.buildActivity(Quickword.class,
                QuickwordOpenTest.view(Docs.docx(folder.getRoot(), "l.docx", body.toString()), QuickwordOpenTest.DOCX));
        // Pausing the main looper holds queued tasks, so only one runs before back is pressed.
        // Idling then runs the rest: the activity finishes, documentLoaded stays false, and fewer
        // than 60 paragraphs end up in the document.
        shadowOf(Looper.getMainLooper()).pause();
        Quickword q = c.create().get();
        shadowOf(Looper.getMainLooper()).runOneTask();
        q.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(q.isFinishing());
        assertFalse(q.documentLoaded);
        assertTrue(q.getAdapter().getDocumentObject().getBlockCount() < 60);
    }

    @Test
    public void theReaderTakesContentControlsPicturesAndAnchors() throws Exception {
        // A content control wraps a paragraph and a table whose cell holds a nested table. After
        // it comes a paragraph with a picture and an anchor hyperlink. The control's children
        // become top-level blocks, so there are three.
        String body = "<w:sdt><w:sdtPr/><w:sdtContent><w:p><w:r><w:t>in control</w:t></w:r></w:p>"
                + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>x</w:t></w:r></w:p>"
                + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>nested</w:t></w:r></w:p></w:tc></w:tr></w:tbl></w:tc></w:tr></w:tbl>"
                + "</w:sdtContent></w:sdt><w:p>" + Docs.PICTURE + "<w:hyperlink w:anchor=\"top\"><w:r><w:t>up</w:t></w:r></w:hyperlink></w:p>";
        WordDocument d = DocxReader.read(new FileInputStream(Docs.docx(folder.getRoot(), "r.docx", body)));
        assertEquals(3, d.getBlockCount());
        assertEquals("in control", ((XParagraph) d.getBlock(0)).getText());
        XCharacterRun picture = (XCharacterRun) ((XParagraph) d.getBlock(2)).getRuns().get(0);
        assertEquals(InternalHandle.PICTURE, picture.getInternal().kind);
        // The picture's run is stored with an internal handle of kind PICTURE that points at its
        // media part.
        assertEquals("word/media/image1.png", picture.getInternal().target);
        // An anchor link is kept in hyperlinks as "#top", looked up by the run's hyperlink index.
        assertEquals("#top", d.hyperlinks.get(((XCharacterRun) ((XParagraph) d.getBlock(2)).getRuns().get(1)).getHyperlinkIndex()));
        TableElement outer = (TableElement) d.getBlock(1);
        // The path goes into block 1 of the outer cell (0, 0), which is the nested table, and then
        // into that table's cell. findTable returns the nested table for it, the outer table for a
        // depth-1 path at block 1, and null for the paragraph at block 0.
        ElementPath nested = new ElementPath(1, 0).inCell(0, 0, 1, 0).inCell(0, 0, 0, 3);
        assertSame(outer.getCell(0, 0).getBlock(1), PathUtils.findTable(nested, d));
        assertSame(outer, PathUtils.findTable(new ElementPath(1, 0), d));
        assertNull(PathUtils.findTable(new ElementPath(0, 0), d));
        assertFalse(d.isInTable());
    }
}
