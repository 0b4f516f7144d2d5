package unnamed;

import org.apache.poi.xssf.usermodel.XPOISheet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One sheet of a workbook: its rows and cells, column widths (in pixels at 100 %), row heights (in
 * points), hidden rows and columns, merged ranges, drawings and tables.
 */
public class Worksheet extends XPOISheet {

    public String name;
    public final TreeMap<Integer, SheetRow> rows = new TreeMap<>();
    public final TreeMap<Integer, Integer> columnWidths = new TreeMap<>();
    public final TreeSet<Integer> hiddenRows = new TreeSet<>();
    public final TreeSet<Integer> hiddenColumns = new TreeSet<>();
    /** Merged ranges, zero-based. */
    public final List<CellRange> merges = new ArrayList<>();
    /** Charts and pictures anchored on the sheet. */
    public final List<CellRef> drawings = new ArrayList<>();
    /** The targets of the sheet's drawing part's relationships by id, as part names. */
    public final Map<String, String> drawingRelations = new LinkedHashMap<>();
    public int defaultColumnWidth = 64;
    public double defaultRowHeight = 15;

    public Worksheet(String name) {
        this.name = name;
    }

    public CellValue getCell(int row, int column) {
        SheetRow r = rows.get(row);
        return r == null ? null : r.cells.get(column);
    }

    public CellValue getOrCreateCell(int row, int column) {
        SheetRow r = rows.computeIfAbsent(row, SheetRow::new);
        return r.cells.computeIfAbsent(column, c -> new CellValue(row, c));
    }

    /** Puts a cell in place (null removes the cell at that position). */
    public void putCell(int row, int column, CellValue cell) {
        if (cell == null) {
            SheetRow r = rows.get(row);
            if (r != null) {
                r.cells.remove(column);
            }
        } else {
            rows.computeIfAbsent(row, SheetRow::new).cells.put(column, cell.copyTo(row, column));
        }
    }

    public SheetRow getRow(int row) {
        return rows.get(row);
    }

    /** The last row and column holding a cell, -1 when empty. */
    public int getLastRow() {
        for (Integer r : rows.descendingKeySet()) {
            if (!rows.get(r).cells.isEmpty()) {
                return r;
            }
        }
        return -1;
    }

    public int getLastColumn() {
        int last = -1;
        for (SheetRow r : rows.values()) {
            if (!r.cells.isEmpty()) {
                last = Math.max(last, r.cells.lastKey());
            }
        }
        return last;
    }

    public double getRowHeight(int row) {
        SheetRow r = rows.get(row);
        return r != null && r.height >= 0 ? r.height : defaultRowHeight;
    }

    public void setRowHeight(int row, double points) {
        rows.computeIfAbsent(row, SheetRow::new).height = points;
    }

    public int getColumnWidth(int column) {
        Integer w = columnWidths.get(column);
        return w != null ? w : defaultColumnWidth;
    }

    /** The merged range holding a cell, null when the cell is not merged. */
    public CellRange getMerge(int row, int column) {
        for (CellRange m : merges) {
            if (m.contains(row, column)) {
                return m;
            }
        }
        return null;
    }
}
