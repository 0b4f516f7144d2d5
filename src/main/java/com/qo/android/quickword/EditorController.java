/*
 * Edits a Word document model through MVDocxAdapter. Changes made through perform are kept as
 * pairs of runnables (do and undo) on undo and redo stacks. Blocks are addressed by ElementPath:
 * containerOf walks down through nested table cells, and nodeAt and paragraphAt turn a path into a
 * block or null. Text and format edits build new paragraphs with splice, then swap them in through
 * perform, keeping the replaced paragraphs in the undo step. The selection comes from
 * PageControl's selection controller and gets the new cursor after an edit. A read-only view
 * refuses edits.
 */
package com.qo.android.quickword;

import android.graphics.Color;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;

import com.qo.android.quickword.ui.QWAbstractFontFormatTab;

import unnamed.ColorUtils;
import unnamed.DocumentNode;
import unnamed.ElementPath;
import unnamed.FontProperties;
import unnamed.TableCell;
import unnamed.TableElement;

/**
 * The editor's changes of the document, each made through MVDocxAdapter and each undoable: typing,
 * deleting, new paragraphs, character formats of the selection; the table changes are the
 * TableController's.
 */
public class EditorController implements QWAbstractFontFormatTab.FontChangeListener {

    private final MVDocxAdapter adapter;
    private final PageControl view;
    private final TableController tableController;
    /**
     * Each entry is {change, undo}. Undo runs index 1 and moves the pair to redoStack; redo runs
     * index 0 and moves it back.
     */
    private final Deque<Runnable[]> undoStack = new ArrayDeque<>();
    private final Deque<Runnable[]> redoStack = new ArrayDeque<>();

    public EditorController(MVDocxAdapter adapter, PageControl view) {
        this.adapter = adapter;
        this.view = view;
        this.tableController = new TableController(this);
    }

    public TableController getTableController() {
        return tableController;
    }

    public MVDocxAdapter getAdapter() {
        return adapter;
    }

    public SelectionController getSelection() {
        return view.getSelectionController();
    }

    public PageControl getView() {
        return view;
    }

    /** The container of blocks the path's last index points into. */
    public TableCell containerOf(ElementPath path) {
        TableCell container = adapter.getDocumentObject();
        // Each level but the last names a table block and one of its cells. At depth 2 with block
        // 3, row 1, column 0 at level 0, the result is cell (1, 0) of the table that is block 3 of
        // the body. Depth 1 returns the body itself, and a non-table block at any level throws
        // ClassCastException.
        for (int level = 0; level < path.getDepth() - 1; level++) {
            TableElement table = (TableElement) container.getChild(path.getIndex(level));
            container = table.getCell(path.getRow(level), path.getColumn(level));
        }
        return container;
    }

    /** The block at the path, or null where the path leads nowhere. */
    public DocumentNode nodeAt(ElementPath path) {
        try {
            XBlockCollection c = (XBlockCollection) containerOf(path);
            // A last index past the block count gives null. A cast or index failure anywhere along
            // the path is caught below and also gives null.
            return path.getLastIndex() < c.getBlockCount() ? c.getBlock(path.getLastIndex()) : null;
        } catch (ClassCastException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    public XParagraph paragraphAt(ElementPath path) {
        DocumentNode node = path == null ? null : nodeAt(path);
        return node instanceof XParagraph ? (XParagraph) node : null;
    }

    /** Calls back for each paragraph of the body, also in tables, with its path, in order. */
    public void forEachParagraph(BiConsumer<ElementPath, XParagraph> action) {
        walk(adapter.getDocumentObject(), null, 0, 0, action);
    }

    /**
     * Recursive walk: table is the path of the enclosing table block (null in the body), and row
     * and column pick the cell being walked. Rows may differ in cell count, so the columns are
     * counted row by row, and every path handed out has offset 0.
     */
    private void walk(XBlockCollection blocks, ElementPath table, int row, int column,
            BiConsumer<ElementPath, XParagraph> action) {
        for (int i = 0; i < blocks.getBlockCount(); i++) {
            ElementPath path = table == null ? new ElementPath(i, 0) : table.inCell(row, column, i, 0);
            XPOIBlock block = blocks.getBlock(i);
            if (block instanceof XParagraph) {
                action.accept(path, (XParagraph) block);
            } else if (block instanceof TableElement) {
                TableElement t = (TableElement) block;
                for (int r = 0; r < t.getRowCount(); r++) {
                    for (int c = 0; c < t.getRows().get(r).getCells().size(); c++) {
                        walk(t.getCell(r, c), path, r, c, action);
                    }
                }
            }
        }
    }

    /** Makes a change that can be undone: both halves are run through the adapter. */
    public void perform(Runnable change, Runnable undo) {
        // The change runs before the pair is pushed, so a change that throws leaves both stacks as
        // they were.
        change.run();
        undoStack.push(new Runnable[] {change, undo});
        // Any new edit drops the redo history, so redo only works straight after undos.
        redoStack.clear();
    }

    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }
        Runnable[] edit = undoStack.pop();
        edit[1].run();
        redoStack.push(edit);
        return true;
    }

    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        Runnable[] edit = redoStack.pop();
        edit[0].run();
        undoStack.push(edit);
        return true;
    }

    /**
     * A copy of the paragraph with the text from start to end replaced (text not null), or with
     * the change made to the character properties of that range (text null).
     */
    public static XParagraph splice(XParagraph p, int start, int end, String text, Consumer<XCharacterProperties> change) {
        // Runs "Hello " and "world" spliced from 3 to 8 with "X" give "HelX" and "rld". The same
        // range with text null and a change gives "Hel", "lo " (changed), "wo" (changed) and
        // "rld".
        XParagraph q = p.copy();
        q.getRuns().clear();
        // There is nothing to insert when formatting (null) or deleting (empty), so inserted
        // starts true and no text is placed anywhere.
        boolean inserted = text == null || text.isEmpty();
        int at = 0;
        for (Object o : p.getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            String t = run.getText();
            int rs = at;
            at += t.length();
            if (run.getInternal() != null || t.isEmpty()) {
                // Runs with internal content or no text are kept or dropped whole, never split. A
                // run with text counts as inside only if it lies wholly within start to end; an
                // empty run only if it sits strictly between them. When text is replaced, inside
                // runs are dropped; when formatting, they are kept and changed.
                boolean inside = t.isEmpty() ? rs > start && rs < end : rs >= start && at <= end;
                if (!inside || text == null) {
                    q.addRun(piece(run, null, inside ? change : null));
                }
                continue;
            }
            // a and b clip the range to this run: a run spanning 6 to 11 with a range of 3 to 8
            // gives a 0 and b 2.
            int a = Math.max(0, Math.min(t.length(), start - rs));
            int b = Math.max(0, Math.min(t.length(), end - rs));
            if (text != null) {
                // The new text goes into the first run whose span holds start, including one that
                // ends exactly at start. With runs "ab" and "cd" and start 2, it is added to the
                // end of "ab".
                boolean here = !inserted && start >= rs && start <= at;
                inserted |= here;
                String rest = t.substring(0, a) + (here ? text : "") + t.substring(b);
                // A run left empty by the edit is dropped, not kept as an empty run.
                if (!rest.isEmpty()) {
                    q.addRun(piece(run, rest, null));
                }
            } else {
                // Formatting cuts the run into up to three pieces (before, inside and after the
                // range), skips empty pieces, and gives the change only to the inside piece.
                for (int[] part : new int[][] {{0, a}, {a, b}, {b, t.length()}}) {
                    if (part[1] > part[0]) {
                        q.addRun(piece(run, t.substring(part[0], part[1]), part[0] == a && part[1] == b ? change : null));
                    }
                }
            }
        }
        // If no run took the text (for instance in a paragraph with no plain text runs), it is
        // added at the end as a new run.
        if (!inserted) {
            q.addRun(new XCharacterRun(text));
        }
        return q;
    }

    private static XCharacterRun piece(XCharacterRun run, String text, Consumer<XCharacterProperties> change) {
        // The copy is detached (no parent, start -1) before it joins the new paragraph. The change
        // edits a copy of the run's properties, or fresh ones when it has none, and the result is
        // set on the copied run.
        XCharacterRun copy = run.copy();
        copy.setParent(null);
        copy.setStartAt(-1);
        if (text != null) {
            copy.setText(text);
        }
        if (change != null) {
            XCharacterProperties props = copy.getProps() != null ? copy.getProps().copy() : new XCharacterProperties();
            change.accept(props);
            copy.setProps(props);
        }
        return copy;
    }

    /** Replaces the selection with the text, in one paragraph or across those of one container. */
    public void insertText(String text) {
        ElementPath from = getSelection().getStart();
        ElementPath to = getSelection().getEnd();
        XParagraph first = paragraphAt(from);
        XParagraph last = paragraphAt(to);
        // Both ends must be paragraphs in the same container: with the last index and offset set
        // to 0, equal paths mean the same container. A selection that leaves a table cell is
        // ignored.
        if (first == null || last == null || view.readOnly || !from.atIndex(0, 0).equals(to.atIndex(0, 0))) {
            return;
        }
        // The first paragraph keeps its text before from, gets the new text, and loses the rest up
        // to to, or up to its end when the selection spans paragraphs. "abcdef" with 2 to 4 and
        // "X" gives "abXef".
        XParagraph merged = splice(first, from.getOffset(), first == last ? to.getOffset() : first.getText().length(),
                text, null);
        if (first != last) {
            // The last paragraph loses its text before to, and its remaining runs go onto merged.
            // "Hello" and "world", selected from 3 in the first to 2 in the second and deleted,
            // give "Helrld".
            XParagraph tail = splice(last, 0, to.getOffset(), "", null);
            for (Object run : new ArrayList<Object>(tail.getRuns())) {
                merged.addRun((XCharacterRun) run);
            }
        }
        List<XParagraph> removed = new ArrayList<>();
        // Every block after the first paragraph, up to and including the last one, is removed; the
        // last one's remaining text now lives in merged.
        for (int i = from.getLastIndex() + 1; i <= to.getLastIndex(); i++) {
            removed.add(paragraphAt(from.atIndex(i, 0)));
        }
        // A non-paragraph block in the range, such as a table, stops the whole edit before
        // anything changes.
        if (removed.contains(null)) {
            return;
        }
        ElementPath at = from.atIndex(from.getLastIndex(), 0);
        perform(() -> {
            for (int i = 0; i < removed.size(); i++) {
                // Each removal at from+1 shifts the next block into that index, so n removals
                // delete the blocks from from+1 to from+n.
                adapter.removeElement(from.atIndex(from.getLastIndex() + 1, 0));
            }
            adapter.replaceElement(at, merged);
        }, () -> {
            adapter.replaceElement(at, first);
            for (int i = 0; i < removed.size(); i++) {
                // Undo puts first back, then reinserts the removed paragraphs in their old order
                // at from+1, from+2 and so on.
                adapter.setElement(from.atIndex(from.getLastIndex() + 1 + i, 0), removed.get(i));
            }
        });
        // The cursor lands after the inserted text in the first paragraph: offset 2 with "X" gives
        // 3, and a deletion leaves it at from.
        ElementPath cursor = new ElementPath(from, from.getOffset() + text.length());
        getSelection().selectRange(cursor, cursor);
    }

    /** Deletes the selection, or the character before the cursor, joining paragraphs at a start. */
    public void deleteBackward() {
        ElementPath at = getSelection().getEnd();
        if (at == null) {
            return;
        }
        // An empty selection is first widened to one character back, or at offset 0 to the break
        // before the paragraph, then deleted through insertText(""). At offset 0 of the first
        // block, or after a non-paragraph block, nothing happens.
        if (getSelection().isEmpty()) {
            if (at.getOffset() > 0) {
                getSelection().selectRange(new ElementPath(at, at.getOffset() - 1), at);
            } else if (at.getLastIndex() > 0 && paragraphAt(at.atIndex(at.getLastIndex() - 1, 0)) != null) {
                ElementPath previous = at.atIndex(at.getLastIndex() - 1, 0);
                // Selecting from the previous paragraph's end to offset 0 of this one makes
                // insertText merge the two paragraphs.
                getSelection().selectRange(new ElementPath(previous, paragraphAt(previous).getText().length()), at);
            } else {
                return;
            }
        }
        insertText("");
    }

    /** Splits the paragraph at the cursor. */
    public void newParagraph() {
        // A selection is deleted first as its own undo step, so fully reversing the split takes
        // two undos.
        if (!getSelection().isEmpty()) {
            insertText("");
        }
        ElementPath at = getSelection().getEnd();
        XParagraph p = paragraphAt(at);
        if (p == null || view.readOnly) {
            return;
        }
        // head keeps the text before the cursor and tail the text after: "Hello" split at 2 gives
        // "He" and "llo".
        XParagraph head = splice(p, at.getOffset(), p.getText().length(), "", null);
        XParagraph tail = splice(p, 0, at.getOffset(), "", null);
        ElementPath here = new ElementPath(at, 0);
        ElementPath next = at.atIndex(at.getLastIndex() + 1, 0);
        perform(() -> {
            adapter.replaceElement(here, head);
            // setElement at the next index inserts tail after head, and undo removes it again
            // before restoring the original paragraph.
            adapter.setElement(next, tail);
        }, () -> {
            adapter.removeElement(next);
            adapter.replaceElement(here, p);
        });
        // The cursor moves to offset 0 of the new paragraph.
        getSelection().selectRange(next, next);
    }

    /** Changes the character properties of the selection, one undoable step. */
    public void formatSelection(Consumer<XCharacterProperties> change) {
        ElementPath from = getSelection().getStart();
        ElementPath to = getSelection().getEnd();
        // A missing start, or a selection across containers, does nothing.
        if (from == null || !from.atIndex(0, 0).equals(to.atIndex(0, 0)) || view.readOnly) {
            return;
        }
        List<ElementPath> paths = new ArrayList<>();
        List<XParagraph> before = new ArrayList<>();
        List<XParagraph> after = new ArrayList<>();
        for (int i = from.getLastIndex(); i <= to.getLastIndex(); i++) {
            ElementPath path = from.atIndex(i, 0);
            XParagraph p = paragraphAt(path);
            // Unlike insertText, non-paragraph blocks in the range are skipped instead of stopping
            // the edit.
            if (p != null) {
                // The first paragraph is formatted from the start offset and the last up to the
                // end offset, while those between are formatted whole; a single paragraph uses
                // both offsets.
                int start = i == from.getLastIndex() ? from.getOffset() : 0;
                int end = i == to.getLastIndex() ? to.getOffset() : p.getText().length();
                paths.add(path);
                before.add(p);
                after.add(splice(p, start, end, null, change));
            }
        }
        // All the paragraphs change in one perform, so one undo reverts the whole format change.
        replaceParagraphs(paths, before, after);
    }

    /** Replaces the paragraphs at the paths by those after, one undoable step back to those before. */
    public void replaceParagraphs(List<ElementPath> paths, List<XParagraph> before, List<XParagraph> after) {
        if (view.readOnly) {
            return;
        }
        // The three lists are parallel: paths[i] gets after[i] on change and before[i] on undo.
        perform(() -> replaceAll(paths, after), () -> replaceAll(paths, before));
    }

    private void replaceAll(List<ElementPath> paths, List<XParagraph> paragraphs) {
        for (int i = 0; i < paths.size(); i++) {
            adapter.replaceElement(paths.get(i), paragraphs.get(i));
        }
    }

    /** The character properties where the selection starts. */
    public XCharacterProperties propertiesAtSelection() {
        ElementPath at = getSelection().getStart();
        XParagraph p = paragraphAt(at);
        int offset = 0;
        // Takes the first run with properties that ends after the start offset. With runs "ab" and
        // "cd" and the start at 2, the properties of "cd" are used, that is of the character after
        // the cursor. A null paragraph, or no such run, gives fresh default properties.
        for (Object o : p == null ? new ArrayList<>() : p.getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            offset += run.getText().length();
            if (offset > at.getOffset() && run.getProps() != null) {
                return run.getProps();
            }
        }
        return new XCharacterProperties();
    }

    /** The font tab's properties of the selection. */
    public FontProperties fontPropertiesAtSelection() {
        XCharacterProperties p = propertiesAtSelection();
        FontProperties f = new FontProperties();
        f.setBold(p.isBold());
        f.setItalic(p.isItalic());
        f.setUnderline(p.getUnderline() != null);
        f.setStrikethrough(p.isStrike());
        f.setSuperscript("superscript".equals(p.getVertAlign()));
        f.setSubscript("subscript".equals(p.getVertAlign()));
        // Highlight names and colours are parallel arrays matched by position; an unknown or
        // missing name gives NO_HIGHLIGHT_COLOR.
        int highlight = Arrays.asList(XCharacterProperties.HIGHLIGHT_NAMES).indexOf(p.getHighlight());
        f.setHighlightColor(highlight < 0 ? FontProperties.NO_HIGHLIGHT_COLOR : XCharacterProperties.HIGHLIGHT_COLORS[highlight]);
        // Only a six-digit hex colour is used, made opaque: "FF0000" gives 0xFFFF0000. Any other
        // value, null included, shows as black.
        f.setFontColor(p.getColor() != null && p.getColor().matches("[0-9A-Fa-f]{6}")
                ? 0xFF000000 | Integer.parseInt(p.getColor(), 16) : Color.BLACK);
        f.setFontFace(p.getStringFontName() != null ? p.getStringFontName() : FontProperties.UNKNOWN_FONT_FACE);
        // Sizes are stored in half-points, so 24 gives 12 points; zero or less shows as 11.
        f.setPointSize(p.getSize() > 0 ? p.getSize() / 2f : 11);
        return f;
    }

    /** Applies to the selection what the font tab changed. */
    @Override
    public void onFontPropertiesChanged(FontProperties after, FontProperties before) {
        // Only fields that differ between before and after are written, so properties the user
        // left alone keep their per-run values across the selection.
        formatSelection(p -> {
            if (after.isBold() != before.isBold()) {
                p.setBold(after.isBold());
            }
            if (after.isItalic() != before.isItalic()) {
                p.setItalic(after.isItalic());
            }
            if (after.isUnderline() != before.isUnderline()) {
                p.setUnderline(after.isUnderline() ? "single" : null);
            }
            if (after.isStrikethrough() != before.isStrikethrough()) {
                p.setStrike(after.isStrikethrough());
            }
            if (after.isSuperscript() != before.isSuperscript() || after.isSubscript() != before.isSubscript()) {
                // Superscript wins when both are set; clearing both removes the vertical
                // alignment.
                p.setVertAlign(after.isSuperscript() ? "superscript" : after.isSubscript() ? "subscript" : null);
            }
            if (after.getHighlightColor() != before.getHighlightColor()) {
                int i = highlightIndex(after.getHighlightColor());
                // A colour with no match in HIGHLIGHT_COLORS removes the highlight.
                p.setHighlight(i < 0 ? null : XCharacterProperties.HIGHLIGHT_NAMES[i]);
            }
            if (after.getFontColor() != before.getFontColor()) {
                p.setColor(ColorUtils.colorOf(after.getFontColor(), false));
            }
            if (!after.getFontFace().equals(before.getFontFace())) {
                p.setFontName(after.getFontFace());
            }
            if (after.getPointSize() != before.getPointSize()) {
                // Points go back to half-points with rounding: 10.5 gives 21, and 10.3 (20.6) also
                // gives 21.
                p.setSize(Math.round(after.getPointSize() * 2));
            }
        });
    }

    private static int highlightIndex(int color) {
        // Linear search of the colour table returning the first matching index, so it gives -1
        // when the colour is absent.
        for (int i = 0; i < XCharacterProperties.HIGHLIGHT_COLORS.length; i++) {
            if (XCharacterProperties.HIGHLIGHT_COLORS[i] == color) {
                return i;
            }
        }
        return -1;
    }
}
