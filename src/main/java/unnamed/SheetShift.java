package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inserts (count > 0) or deletes (count < 0) rows or columns of a sheet at a position: what lies
 * at or past it moves, what is deleted goes, and the references of formulas follow as the text of
 * a renamed sheet's references does (a reference into deleted cells becomes #REF!, a range loses
 * the deleted part and grows by inserted ones inside it).
 */
public final class SheetShift {

    /** A quoted text, or a cell or range reference with its optional sheet name. */
    private static final Pattern REFERENCE = Pattern.compile("\"(?:[^\"]|\"\")*\"|(?<![A-Za-z0-9_.$'!])"
            + "((?:'((?:[^']|'')+)'|([A-Za-z_][A-Za-z0-9_.]*))!)?(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]+)"
            + "(?::(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]+))?(?![A-Za-z0-9_(!])");

    private SheetShift() {
    }

    /** Where an index goes; -1 when it is deleted. */
    static int move(int index, int at, int count) {
        if (index < at) {
            return index;
        }
        if (count > 0) {
            return index + count;
        }
        return index < at - count ? -1 : index + count;
    }

    /** Where a span goes: {first, last}, first > last when all of it is deleted. */
    static int[] moveSpan(int first, int last, int at, int count) {
        int f = move(first, at, count);
        int l = move(last, at, count);
        return new int[] {f < 0 ? at : f, l < 0 ? at - 1 : l};
    }

    /** Moves the cells, row heights or column widths, hidden rows or columns, merges and drawings of a sheet. */
    public static void shiftSheet(Worksheet sheet, boolean rows, int at, int count) {
        int max = rows ? CellRange.MAX_ROW_INDEX : CellRange.MAX_COLUMN_INDEX;
        if (rows) {
            TreeMap<Integer, SheetRow> old = new TreeMap<>(sheet.rows);
            sheet.rows.clear();
            for (SheetRow row : old.values()) {
                int index = move(row.index, at, count);
                if (index >= 0 && index <= max) {
                    SheetRow moved = new SheetRow(index);
                    moved.height = row.height;
                    for (CellValue cell : row.cells.values()) {
                        cell.row = index;
                        moved.cells.put(cell.column, cell);
                    }
                    sheet.rows.put(index, moved);
                }
            }
        } else {
            for (SheetRow row : sheet.rows.values()) {
                TreeMap<Integer, CellValue> old = new TreeMap<>(row.cells);
                row.cells.clear();
                for (CellValue cell : old.values()) {
                    int index = move(cell.column, at, count);
                    if (index >= 0 && index <= max) {
                        cell.column = index;
                        row.cells.put(index, cell);
                    }
                }
            }
            TreeMap<Integer, Integer> widths = new TreeMap<>(sheet.columnWidths);
            sheet.columnWidths.clear();
            for (Map.Entry<Integer, Integer> e : widths.entrySet()) {
                int index = move(e.getKey(), at, count);
                if (index >= 0 && index <= max) {
                    sheet.columnWidths.put(index, e.getValue());
                }
            }
        }
        TreeSet<Integer> hidden = rows ? sheet.hiddenRows : sheet.hiddenColumns;
        ArrayList<Integer> oldHidden = new ArrayList<>(hidden);
        hidden.clear();
        for (int index : oldHidden) {
            int moved = move(index, at, count);
            if (moved >= 0 && moved <= max) {
                hidden.add(moved);
            }
        }
        for (int i = sheet.merges.size() - 1; i >= 0; i--) {
            CellRange m = sheet.merges.get(i);
            int[] span = moveSpan(rows ? m.top : m.left, rows ? m.bottom : m.right, at, count);
            if (span[0] > span[1] || span[0] > max) {
                sheet.merges.remove(i);
            } else {
                sheet.merges.set(i, rows ? new CellRange(span[0], m.left, Math.min(span[1], max), m.right, m.sheetIndex)
                        : new CellRange(m.top, span[0], m.bottom, Math.min(span[1], max), m.sheetIndex));
            }
        }
        for (Iterator<CellRef> it = sheet.drawings.iterator(); it.hasNext(); ) {
            CellRef d = it.next();
            int[] span = moveSpan(rows ? d.startRow : d.startColumn, rows ? d.endRow : d.endColumn, at, count);
            if (span[0] > span[1] || span[0] > max) {
                it.remove();
            } else if (rows) {
                d.startRow = span[0];
                d.endRow = Math.min(span[1], max);
            } else {
                d.startColumn = span[0];
                d.endColumn = Math.min(span[1], max);
            }
        }
    }

    /** Makes the formulas of one sheet follow a shift made on another (or the same) sheet. */
    public static void shiftFormulas(Workbook workbook, int formulaSheet, int shiftedSheet, boolean rows, int at, int count) {
        for (SheetRow row : workbook.getSheet(formulaSheet).rows.values()) {
            for (CellValue cell : row.cells.values()) {
                if (cell.formula != null) {
                    cell.formula = shiftFormula(cell.formula, workbook, formulaSheet, shiftedSheet, rows, at, count);
                }
            }
        }
    }

    static String shiftFormula(String formula, Workbook workbook, int formulaSheet, int shiftedSheet, boolean rows,
            int at, int count) {
        Matcher m = REFERENCE.matcher(formula);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            if (m.group(5) == null || sheetOf(workbook, m, formulaSheet) != shiftedSheet) {
                continue;
            }
            int row1 = Integer.parseInt(m.group(7)) - 1;
            int column1 = CellReferenceParser.columnIndex(m.group(5));
            boolean range = m.group(11) != null;
            int row2 = range ? Integer.parseInt(m.group(11)) - 1 : row1;
            int column2 = range ? CellReferenceParser.columnIndex(m.group(9)) : column1;
            int max = rows ? CellRange.MAX_ROW_INDEX : CellRange.MAX_COLUMN_INDEX;
            int[] span = moveSpan(rows ? Math.min(row1, row2) : Math.min(column1, column2),
                    rows ? Math.max(row1, row2) : Math.max(column1, column2), at, count);
            String text;
            if (span[0] > span[1] || span[0] > max) {
                text = "#REF!";
            } else {
                span[1] = Math.min(span[1], max);
                if (rows) {
                    row1 = span[0];
                    row2 = span[1];
                } else {
                    column1 = span[0];
                    column2 = span[1];
                }
                text = (m.group(1) != null ? m.group(1) : "") + m.group(4) + CellReferenceParser.columnName(column1)
                        + m.group(6) + (row1 + 1);
                if (range) {
                    text += ":" + m.group(8) + CellReferenceParser.columnName(column2) + m.group(10) + (row2 + 1);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The sheet a reference names, its formula's own sheet when it names none; -1 for an unknown name. */
    private static int sheetOf(Workbook workbook, Matcher m, int formulaSheet) {
        String name = m.group(2) != null ? m.group(2).replace("''", "'") : m.group(3);
        if (name == null) {
            return formulaSheet;
        }
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            if (workbook.getSheetName(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
