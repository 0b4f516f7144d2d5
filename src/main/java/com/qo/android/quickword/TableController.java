/*
 * Edits the table that holds the cursor: its rows, columns, cells, sizes and style, deleting it
 * and inserting a new table. Most edits pass a lambda to change(), which copies the table found
 * from the selection start and runs the lambda on the copy. It then registers with editor.perform
 * a do step and an undo step that put the copy or the original at the cursor's path, and puts the
 * cursor back into a cell. deleteTable, applyTableStyle and insertTable register their own step
 * pairs, and a read-only view skips every change.
 */
package com.qo.android.quickword;

import java.util.List;
import java.util.function.Consumer;

import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.apache.poi.xwpf.usermodel.TypedWidth;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;

import unnamed.ElementPath;
import unnamed.PathUtils;
import unnamed.TableElement;
import unnamed.WordDocument;

/**
 * The changes of the table the cursor stands in: rows, columns and cells inserted, deleted and
 * merged, sizes and style, and new tables. Each change replaces the table by a changed copy
 * (MVDocxAdapter.replaceProperty, then notifyPendingChange) and can be undone.
 */
public class TableController {

    /** Twentieths of a point in a centimetre. */
    public static final double TWIPS_PER_CM = 566.93;

    private final EditorController editor;

    TableController(EditorController editor) {
        this.editor = editor;
    }

    private ElementPath cursor() {
        return editor.getSelection().getStart();
    }

    /**
     * Null when there is no cursor or its path is not nested; otherwise the table is looked up
     * from that path in the document object.
     */
    public TableElement getSelectedTable() {
        ElementPath at = cursor();
        return at == null || !at.isNested() ? null
                : PathUtils.findTable(at, editor.getAdapter().getDocumentObject());
    }

    /**
     * Returns -1 without a table; the index is read at level depth - 2 of the cursor path, as
     * column() and the toolbox also do.
     */
    private int row() {
        return getSelectedTable() == null ? -1 : cursor().getRow(cursor().getDepth() - 2);
    }

    private int column() {
        return getSelectedTable() == null ? -1 : cursor().getColumn(cursor().getDepth() - 2);
    }

    /** Replaces the table at the cursor by a copy the change was made to. */
    private void change(Consumer<TableElement> change) {
        TableElement before = getSelectedTable();
        if (before == null || editor.getView().readOnly) {
            return;
        }
        ElementPath at = cursor();
        int row = row();
        int column = column();
        // The lambda edits only this copy, which leaves before intact for the undo step.
        TableElement after = before.copy();
        // The cell is taken from the copy before the change, so the loop below can find where the
        // change moved it.
        XTableCell cell = after.getCell(row, column);
        change.accept(after);
        MVDocxAdapter adapter = editor.getAdapter();
        editor.perform(() -> {
            adapter.replaceProperty(at, after);
            adapter.notifyPendingChange();
        }, () -> {
            adapter.replaceProperty(at, before);
            adapter.notifyPendingChange();
        });
        // the cursor keeps its cell where the change kept it, else the place the cell had
        row = Math.min(row, after.getRowCount() - 1);
        for (int r = 0; r < after.getRowCount(); r++) {
            int c = after.getRows().get(r).getCells().indexOf(cell);
            if (c >= 0) {
                row = r;
                column = c;
            }
        }
        // The column is clamped to the chosen row's cell count, since rows can be shorter after
        // cells are deleted or merged.
        ElementPath first = at.up().inCell(row, Math.min(column, after.getRows().get(row).getCells().size() - 1), 0, 0);
        editor.getSelection().selectRange(first, first);
    }

    /** A copy of the cell that holds one empty paragraph. */
    private static XTableCell emptyCopy(XTableCell cell) {
        // The copy keeps the cell's properties but loses all its blocks and gets one empty
        // paragraph; clearing the vertical merge keeps the old cell's merge off the new one.
        XTableCell copy = cell.copy();
        while (copy.getBlockCount() > 0) {
            copy.removeBlock(0);
        }
        copy.insertBlock(0, new XParagraph(copy));
        copy.setVMerge(null);
        return copy;
    }

    /**
     * The row index is read before change() runs; the new row is a copy of row r with each cell
     * emptied, placed at r + 1 when below, else at r.
     */
    public void insertRow(boolean below) {
        int r = row();
        change(t -> {
            XTableRow row = t.getRows().get(r).copy();
            List cells = row.getCells();
            for (int c = 0; c < cells.size(); c++) {
                cells.set(c, emptyCopy((XTableCell) cells.get(c)));
            }
            t.getRows().add(below ? r + 1 : r, row);
        });
    }

    /**
     * Each row inserts beside its own clamped index: with the cursor in column 3 and a row of two
     * cells, at is 1 and right inserts at 2.
     */
    public void insertColumn(boolean right) {
        int c = column();
        change(t -> {
            for (XTableRow row : t.getRows()) {
                int at = Math.min(c, row.getCells().size() - 1);
                row.getCells().add(right ? at + 1 : at, emptyCopy((XTableCell) row.getCells().get(at)));
            }
            // Duplicating column c's grid entry makes the new column as wide as the cursor's.
            if (c < t.getGrid().size()) {
                t.getGrid().add(right ? c + 1 : c, t.getGrid().get(c));
            }
        });
    }

    public void deleteRow() {
        TableElement table = getSelectedTable();
        if (table != null && table.getRowCount() == 1) {
            deleteTable();
            return;
        }
        int r = row();
        change(t -> t.getRows().remove(r));
    }

    /**
     * When every row has at most one cell the whole table goes; otherwise rows too short for
     * column c, or with a single cell, stay as they are.
     */
    public void deleteColumn() {
        int c = column();
        TableElement table = getSelectedTable();
        if (table != null && table.getRows().stream().allMatch(row -> row.getCells().size() <= 1)) {
            deleteTable();
            return;
        }
        change(t -> {
            for (XTableRow row : t.getRows()) {
                if (c < row.getCells().size() && row.getCells().size() > 1) {
                    row.getCells().remove(c);
                }
            }
            if (c < t.getGrid().size()) {
                t.getGrid().remove(c);
            }
        });
    }

    /** Deletes the cell: those right of it move left, or those below it move up. */
    public void deleteCell(boolean shiftLeft) {
        // shiftLeft removes the cell only when the row keeps another. Otherwise each cell of
        // column c from row r down takes the one below it and the last row gets an empty copy:
        // with rows 0 to 2 and r = 1, row 1 gets row 2's cell, row 2 an empty copy of it, and row
        // 0 is untouched.
        int r = row();
        int c = column();
        change(t -> {
            List cells = t.getRows().get(r).getCells();
            if (shiftLeft) {
                if (cells.size() > 1) {
                    cells.remove(c);
                }
                return;
            }
            for (int i = r; i < t.getRowCount(); i++) {
                List these = t.getRows().get(i).getCells();
                List next = i + 1 < t.getRowCount() ? t.getRows().get(i + 1).getCells() : null;
                if (c < these.size()) {
                    these.set(c, next != null && c < next.size() ? next.get(c) : emptyCopy((XTableCell) these.get(c)));
                }
            }
        });
    }

    /**
     * The do step removes the table at the cursor path; the undo step puts the same table object
     * back at the place one level up.
     */
    public void deleteTable() {
        TableElement table = getSelectedTable();
        if (table == null || editor.getView().readOnly) {
            return;
        }
        ElementPath at = cursor();
        ElementPath place = at.up();
        MVDocxAdapter adapter = editor.getAdapter();
        editor.perform(() -> adapter.removeAt(at), () -> adapter.setProperty(place, table));
        editor.getSelection().selectRange(place.atIndex(Math.max(0, place.getLastIndex() - 1), 0),
                place.atIndex(Math.max(0, place.getLastIndex() - 1), 0));
    }

    /** Merges the cells selected in a row, or the cursor's cell with the one right of it. */
    public void mergeCells() {
        // The merge runs to the end's column only when the end is nested in the same row; last =
        // max(to, from + 1) always takes at least the right neighbour.
        int r = row();
        int from = column();
        ElementPath end = editor.getSelection().getEnd();
        int to = end != null && end.isNested() && end.getRow(end.getDepth() - 2) == r ? end.getColumn(end.getDepth() - 2) : from;
        int last = Math.max(to, from + 1);
        change(t -> {
            List cells = t.getRows().get(r).getCells();
            XTableCell merged = ((XTableCell) cells.get(from)).copy();
            int span = Math.max(1, merged.getGridSpan());
            int own = merged.getBlockCount();
            // Cells go right to left so lower indexes stay valid, and each one's blocks are
            // inserted at own, ahead of those added before: with from = 1 and last = 3, cell 2's
            // blocks land in front of cell 3's, keeping column order.
            for (int c = last; c > from; c--) {
                if (c < cells.size()) {
                    XTableCell other = (XTableCell) cells.remove(c);
                    // Spans below 1 count as 1: a cell of span 1 merged with spans 1 and 2 ends
                    // with span 4.
                    span += Math.max(1, other.getGridSpan());
                    for (int b = 0; b < other.getBlockCount(); b++) {
                        merged.insertBlock(own + b, other.getBlock(b));
                    }
                }
            }
            merged.getCellProperties().setGridspan(span);
            cells.set(from, merged);
        });
    }

    /** Sets the width of the cursor's column, in centimetres. */
    public void setCellWidth(double cm) {
        int c = column();
        // Rounded twips: 2.5 cm gives 2.5 × 566.93 = 1417.3, so 1417; dxa below is the OOXML unit
        // of twentieths of a point.
        int twips = (int) Math.round(cm * TWIPS_PER_CM);
        change(t -> {
            if (c < t.getGrid().size()) {
                t.getGrid().set(c, twips);
            }
            for (XTableRow row : t.getRows()) {
                if (c < row.getCells().size()) {
                    TableCellProperties props = ((XTableCell) row.getCells().get(c)).getCellProperties();
                    props.setWidth(twips);
                    props.setWidthType("dxa");
                }
            }
        });
    }

    /** Sets the height of the cursor's row, in centimetres, as a least height. */
    public void setCellHeight(double cm) {
        int r = row();
        change(t -> {
            t.getRows().get(r).setRowHeight((int) Math.round(cm * TWIPS_PER_CM));
            t.getRows().get(r).setHeightRule(1);
        });
    }

    /** Gives the table the style; the change is told as one in place of the table. */
    public void applyTableStyle(String style) {
        // Unlike change(), both steps edit the live table, calling prepareUndo first; before holds
        // the style id read when the call was made.
        TableElement table = getSelectedTable();
        if (table == null || editor.getView().readOnly) {
            return;
        }
        ElementPath at = cursor();
        String before = table.getProperties().getStyleId();
        MVDocxAdapter adapter = editor.getAdapter();
        editor.perform(() -> {
            adapter.prepareUndo(at);
            table.getProperties().setStyleId(style);
            adapter.notifyPendingChange();
        }, () -> {
            adapter.prepareUndo(at);
            table.getProperties().setStyleId(before);
            adapter.notifyPendingChange();
        });
    }

    /** Inserts a table of rows by columns after the cursor's paragraph, as wide as the page. */
    public void insertTable(int rows, int columns) {
        ElementPath at = cursor();
        if (at == null || editor.getView().readOnly || rows < 1 || columns < 1) {
            return;
        }
        WordDocument document = editor.getAdapter().getDocumentObject();
        TableElement table = new TableElement(document);
        // An OOXML pct width counts fiftieths of a percent, so 5000 is 100%.
        TypedWidth width = new TypedWidth("pct");
        width.setWidth(5000);
        table.getProperties().setTypedWidth(width);
        for (int r = 0; r < rows; r++) {
            XTableRow row = new XTableRow(null);
            for (int c = 0; c < columns; c++) {
                XTableCell cell = new XTableCell(document);
                cell.insertBlock(0, new XParagraph(cell));
                row.addCell(cell);
            }
            table.getRows().add(row);
        }
        for (int c = 0; c < columns; c++) {
            // Integer division: 4 columns get 2340 twips each, 7 columns get 1337.
            table.getGrid().add(9360 / columns);
        }
        ElementPath place = at.atIndex(at.getLastIndex() + 1, 0);
        MVDocxAdapter adapter = editor.getAdapter();
        // The undo step removes by a path inside the new table's first cell, as deleteTable
        // removes by a path inside the table.
        editor.perform(() -> adapter.setProperty(place, table), () -> adapter.removeAt(place.inCell(0, 0, 0, 0)));
        ElementPath first = place.inCell(0, 0, 0, 0);
        editor.getSelection().selectRange(first, first);
    }
}
