/*
 * Drives edits through the editor controller on a document built from Docs.BODY, then checks both
 * the model and the changes the adapter reports. The listener added in open stores each change as
 * before, path and after. A null before marks an inserted block. Each test then walks undo and
 * redo over its own edits, and each undo here reverses the latest edit still standing.
 */
package com.qo.android.quickword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ElementPath;
import unnamed.TableElement;
import unnamed.WordDocument;

/**
 * Edits made through the editor and MVDocxAdapter: the document changes, the listeners are told,
 * and undo and redo are told too.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Quickword q;
    private EditorController editor;
    private WordDocument d;
    /**
     * JUnit builds a new EditTest for each test, so index 0 is always the first change that test
     * makes.
     */
    private final List<Object[]> changes = new ArrayList<>();

    @Before
    public void open() throws Exception {
        q = QuickwordOpenTest.open(Docs.docx(folder.getRoot(), "a.docx", Docs.BODY), QuickwordOpenTest.DOCX);
        editor = q.getEditorController();
        d = q.getAdapter().getDocumentObject();
        // The three listener arguments are kept in order, and the assertions read them as indexes
        // 0, 1 and 2.
        q.getAdapter().addListener((before, path, after) -> changes.add(new Object[] {before, path, after}));
    }

    /**
     * A selection whose start and end are the same path works as a plain cursor for insertText,
     * newParagraph and deleteBackward.
     */
    private void cursor(ElementPath at) {
        editor.getSelection().selectRange(at, at);
    }

    private String text(int index) {
        return ((XParagraph) d.getBlock(index)).getText();
    }

    @Test
    public void typingSplittingAndJoiningParagraphsTellTheListeners() {
        XParagraph before = (XParagraph) d.getBlock(0);
        // Block 0, offset 5 is just after "Hello" in "Hello world", so the comma lands before the
        // space.
        cursor(new ElementPath(0, 5));
        editor.insertText(",");
        assertEquals("Hello, world", text(0));
        // Typing replaces block 0 with a new paragraph object, so the change carries the old
        // object as before and the current block as after.
        assertSame(before, changes.get(0)[0]);
        assertSame(d.getBlock(0), changes.get(0)[2]);
        // Splitting after "Hello," turns one paragraph into two and raises the count from 3 to 4.
        // The added paragraph is reported with a null before at path (1, 0).
        editor.newParagraph();
        assertEquals(4, d.getBlockCount());
        assertEquals("Hello,", text(0));
        assertEquals(" world", text(1));
        Object[] added = changes.get(changes.size() - 1);
        assertNull(added[0]);
        assertEquals(new ElementPath(1, 0), added[1]);
        // Backspace at the start of block 1 joins it back, and the joined paragraph keeps the runs
        // of both halves.
        editor.deleteBackward();
        assertEquals(3, d.getBlockCount());
        assertEquals("Hello, world", text(0));
        assertTrue(((XParagraph) d.getBlock(0)).getRuns().size() >= 2);
        // The edits were insert, split and join, so the first undo reverses the join and the next
        // two reverse the split and the typing; redo then puts the comma back.
        editor.undo();
        assertEquals(4, d.getBlockCount());
        editor.undo();
        editor.undo();
        assertEquals("Hello world", text(0));
        editor.redo();
        assertEquals("Hello, world", text(0));
    }

    @Test
    public void blocksInACellAreInsertedReplacedAndRemoved() {
        TableElement table = (TableElement) d.getBlock(1);
        XTableCell cell = table.getCell(0, 1);
        // Row 0, column 1 of the table at block 1, paragraph 0, offset 1 is the point between "B"
        // and "1".
        ElementPath inCell = new ElementPath(1, 0).inCell(0, 1, 0, 1);
        cursor(inCell);
        editor.newParagraph();
        assertEquals(2, cell.getBlockCount());
        assertEquals("B", ((XParagraph) cell.getBlock(0)).getText());
        assertEquals("1", ((XParagraph) cell.getBlock(1)).getText());
        // The split links the new second block to the first through previousBlock.
        assertSame(cell.getBlock(0), cell.getBlock(1).previousBlock);
        // After the split the cursor is at the start of the second paragraph, so "0" goes before
        // "1".
        editor.insertText("0");
        assertEquals("01", ((XParagraph) cell.getBlock(1)).getText());
        editor.undo();
        editor.undo();
        assertEquals(1, cell.getBlockCount());
        assertEquals("B1", ((XParagraph) cell.getBlock(0)).getText());
        // The rejoin is reported at the cell's second paragraph, offset 0, nested under the
        // table's own path.
        assertEquals(new ElementPath(1, 0).inCell(0, 1, 1, 0), changes.get(changes.size() - 2)[1]);
    }

    @Test
    public void tableChangesAndTheirUndoAreToldAsPendingChanges() {
        TableElement before = (TableElement) d.getBlock(1);
        cursor(new ElementPath(1, 0).inCell(0, 0, 0, 0));
        // Inserting a row swaps a whole new TableElement into block 1, and the old one keeps its 2
        // rows. That is why undo and redo can hand back the very same objects.
        editor.getTableController().insertRow(true);
        TableElement after = (TableElement) d.getBlock(1);
        assertEquals(3, after.getRowCount());
        assertEquals(2, before.getRowCount());
        // The new row sits at index 1 with one empty paragraph, while row 0 still reads "A1".
        assertNotSame(before.getCell(0, 0), after.getCell(1, 0));
        assertEquals("", ((XParagraph) after.getCell(1, 0).getBlock(0)).getText());
        assertEquals("A1", ((XParagraph) after.getCell(0, 0).getBlock(0)).getText());
        Object[] told = changes.get(changes.size() - 1);
        assertSame(before, told[0]);
        assertSame(after, told[2]);
        // Undo reports the swap reversed (after to before), and redo puts the after object back.
        assertTrue(editor.undo());
        assertSame(before, d.getBlock(1));
        told = changes.get(changes.size() - 1);
        assertSame(after, told[0]);
        assertSame(before, told[2]);
        assertTrue(editor.redo());
        assertSame(after, d.getBlock(1));
        // A style change is reported with the same table as before and after, since the table is
        // changed in place.
        editor.getTableController().applyTableStyle("LightGrid");
        told = changes.get(changes.size() - 1);
        assertSame(told[0], told[2]);
        assertEquals("LightGrid", ((TableElement) d.getBlock(1)).getProperties().getStyleId());
        editor.undo();
        assertEquals("TableGrid", ((TableElement) d.getBlock(1)).getProperties().getStyleId());
    }
}
