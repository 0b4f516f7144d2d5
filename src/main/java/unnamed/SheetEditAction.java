/*
 * Records a range's cells before and after a change runs, along with the whole sheet's row
 * heights, column widths, hidden rows and columns, merges and drawings when layout is set, then
 * swaps those snapshots back in for undo and redo. The first perform runs the Runnable between two
 * State snapshots. Later performs restore the after snapshot, and undo restores the before one, so
 * undo needs a perform first. The callback is told after each of these.
 */
package unnamed;

import com.qo.android.quicksheet.actions.HasActionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * An edit of the spreadsheet that can be undone and done again: the cells of a range (and, for a
 * layout edit, the sheet's row heights, column widths, hidden rows and columns, merges and
 * drawings) are kept as they were before and after the change.
 */
public class SheetEditAction {

    protected final Worksheet sheet;
    protected final CellRange range;
    private final boolean layout;
    private final Runnable change;
    private State before;
    private State after;
    private HasActionCallback.Callback callback;

    public SheetEditAction(Worksheet sheet, CellRange range, boolean layout, Runnable change) {
        this.sheet = sheet;
        this.range = range;
        this.layout = layout;
        this.change = change;
    }

    /** Does the change; done again after an undo, it puts back the state it left. */
    public void perform() {
        // after stays null until the first perform, so the Runnable runs only once; each redo
        // restores the recorded result instead of running it again.
        if (after == null) {
            before = new State();
            change.run();
            after = new State();
        } else {
            after.restore();
        }
        if (callback != null) {
            callback.onActionDone();
        }
    }

    public void undo() {
        // before is set only inside perform, so this needs a prior perform.
        before.restore();
        if (callback != null) {
            callback.onActionDone();
        }
    }

    /** Sets who is told each time the action is done or undone. */
    public void applyCallback(HasActionCallback.Callback callback) {
        this.callback = callback;
    }

    /** The cells the action changed. */
    public CellRange getRange() {
        return range;
    }

    private final class State {
        final Map<Integer, Map<Integer, CellValue>> cells = new TreeMap<>();
        Map<Integer, Double> heights;
        Map<Integer, Integer> widths;
        TreeSet<Integer> hiddenRows;
        TreeSet<Integer> hiddenColumns;
        List<CellRange> merges;
        List<CellRef> drawings;

        State() {
            // Only rows present in the map and cells from range.left to range.right are captured,
            // keyed by row index then column; a row with no cells in range still gets an empty
            // map.
            for (SheetRow row : sheet.rows.subMap(range.top, true, range.bottom, true).values()) {
                Map<Integer, CellValue> copy = new TreeMap<>();
                for (CellValue c : row.cells.subMap(range.left, true, range.right, true).values()) {
                    copy.put(c.column, c.copy());
                }
                cells.put(row.index, copy);
            }
            // Unlike the cells, layout state is taken for the whole sheet, not just the range.
            if (layout) {
                heights = new TreeMap<>();
                for (SheetRow row : sheet.rows.values()) {
                    heights.put(row.index, row.height);
                }
                widths = new TreeMap<>(sheet.columnWidths);
                hiddenRows = new TreeSet<>(sheet.hiddenRows);
                hiddenColumns = new TreeSet<>(sheet.hiddenColumns);
                merges = new ArrayList<>();
                for (CellRange m : sheet.merges) {
                    merges.add(new CellRange(m));
                }
                drawings = new ArrayList<>();
                for (CellRef d : sheet.drawings) {
                    drawings.add(d.copy());
                }
            }
        }

        void restore() {
            // Emptying the range first drops cells the change created; rows the change added stay,
            // but they lose their cells in the range.
            for (SheetRow row : sheet.rows.subMap(range.top, true, range.bottom, true).values()) {
                row.cells.subMap(range.left, true, range.right, true).clear();
            }
            for (Map.Entry<Integer, Map<Integer, CellValue>> e : cells.entrySet()) {
                for (CellValue c : e.getValue().values()) {
                    sheet.putCell(e.getKey(), c.column, c);
                }
            }
            if (layout) {
                // Every height is first set to -1 so a row that had no saved height does not keep
                // one the change gave it; saved heights then recreate missing rows through
                // computeIfAbsent.
                for (SheetRow row : sheet.rows.values()) {
                    row.height = -1;
                }
                for (Map.Entry<Integer, Double> h : heights.entrySet()) {
                    sheet.rows.computeIfAbsent(h.getKey(), SheetRow::new).height = h.getValue();
                }
                sheet.columnWidths.clear();
                sheet.columnWidths.putAll(widths);
                sheet.hiddenRows.clear();
                sheet.hiddenRows.addAll(hiddenRows);
                sheet.hiddenColumns.clear();
                sheet.hiddenColumns.addAll(hiddenColumns);
                sheet.merges.clear();
                for (CellRange m : merges) {
                    // New CellRange objects go into the sheet, so later edits to sheet merges
                    // leave the snapshot intact for the next restore.
                    sheet.merges.add(new CellRange(m));
                }
                sheet.drawings.clear();
                for (CellRef d : drawings) {
                    sheet.drawings.add(d.copy());
                }
            }
        }
    }
}
