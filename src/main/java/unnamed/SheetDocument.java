package unnamed;

import com.qo.android.quicksheet.QSSheetGridControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The spreadsheet as the editor sees it: the workbook, the active sheet, the selection and its
 * mode (0 one cell, 2 a range, 3 whole rows, 4 whole columns), the zoom and the sheet's geometry
 * in pixels, and the listeners told of selection, data and undo changes.
 */
public class SheetDocument implements DatatypeModel, ExtendedFormatOwner {

    /** The control that shows this document. */
    public static class SheetRef {
        public QSSheetGridControl control;
    }

    /** The cells a format applies to. */
    public class CellStore {
        /** The selected cells when a cell is in the selection; else that cell alone. */
        public List<CellPosition> getCellPositions(int row, int column) {
            if (selection.contains(row, column)) {
                return getCellSelectionList();
            }
            List<CellPosition> list = new ArrayList<>();
            list.add(new CellPosition(row, column, sheetId));
            return list;
        }
    }

    /** Whether a cell edit is under way. */
    public class EditState {
        public boolean isActive() {
            return pendingState != 0;
        }
    }

    /** The points-to-pixels factor at 100 %. */
    private static final double PX_PER_POINT = 4.0 / 3.0;
    private static final int MIN_ROWS = 100;
    private static final int MIN_COLUMNS = 26;

    public CellRange selection;
    public int selectionMode;
    public final RangeHolder rangeHolder = new RangeHolder(this);
    public final ZoomModel zoom = new ZoomModel();
    public boolean layoutDirty;
    public int lastColumn;
    public int lastRow;
    public int viewWidth;
    public int viewHeight;
    public int cachedRow = -1;
    public int cachedColumn = -1;
    public CellData cachedCell;
    public CellRange cachedRange;
    public Collection cachedPictures = new ArrayList();
    public int totalColumns;
    public int totalRows;
    public HashSet pendingCells;
    public boolean selectionLocked;
    public Object typefaceProvider;
    public Object zoomListener;
    public SheetStyleSet styleSet = new SheetStyleSet();
    public final SheetRef sheetRef = new SheetRef();
    public final CellStore cellStore = new CellStore();
    public int cursorX;
    public int cursorY;
    public int dragMode;
    public int savedColumn;
    public int savedRow;
    public final List sheetListeners = new ArrayList();
    public final List refreshListeners = new ArrayList();
    /** The file the workbook was read from, and the type it is saved as. */
    public String path;
    public String mimeType;

    private final Workbook workbook;
    private int sheetId;
    private int pendingState;
    private int enterDirection;
    private final Set<Object> listeners = new LinkedHashSet<>();
    private int[] rowOffsets;
    private int[] columnOffsets;
    private float layoutScale;

    public SheetDocument(Workbook workbook) {
        this.workbook = workbook;
        this.pendingCells = workbook.getCalcState().pendingCells;
        selection = new CellRange(0, 0, 0, 0, 0);
        relayout();
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public int getSheetId() {
        return sheetId;
    }

    public Worksheet getActiveSheet() {
        return workbook.getSheet(sheetId);
    }

    /** Shows another sheet; the selection returns to its first cell. */
    public void setActiveSheet(int index) {
        sheetId = index;
        selection = new CellRange(0, 0, 0, 0, index);
        selectionMode = 0;
        relayout();
        notifySelectionChanged();
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    // ---- geometry

    /** The rows and columns laid out: the used ones and a margin, at least a screenful. */
    public int getRowCount() {
        return Math.max(getActiveSheet().getLastRow() + 1 + 50, MIN_ROWS);
    }

    public int getColumnCount() {
        return Math.min(Math.max(getActiveSheet().getLastColumn() + 1 + 10, MIN_COLUMNS), CellRange.MAX_COLUMN_INDEX + 1);
    }

    /** Forgets the laid-out offsets; the next question lays the sheet out again. */
    public void relayout() {
        rowOffsets = null;
        columnOffsets = null;
        totalRows = getRowCount();
        totalColumns = getColumnCount();
    }

    private void layout() {
        float scale = zoom.getScale();
        int rows = getRowCount();
        int columns = getColumnCount();
        if (rowOffsets != null && columnOffsets != null && layoutScale == scale && rowOffsets.length == rows + 1
                && columnOffsets.length == columns + 1) {
            return;
        }
        layoutScale = scale;
        totalRows = rows;
        totalColumns = columns;
        int[] ro = new int[rows + 1];
        for (int r = 0; r < rows; r++) {
            ro[r + 1] = ro[r] + getRowPixels(r);
        }
        int[] co = new int[columns + 1];
        for (int c = 0; c < columns; c++) {
            co[c + 1] = co[c] + getColumnPixels(c);
        }
        rowOffsets = ro;
        columnOffsets = co;
    }

    private int getRowPixels(int row) {
        return getActiveSheet().hiddenRows.contains(row) ? 0
                : (int) Math.round(getActiveSheet().getRowHeight(row) * PX_PER_POINT * zoom.getScale());
    }

    private int getColumnPixels(int column) {
        return getActiveSheet().hiddenColumns.contains(column) ? 0
                : Math.round(getActiveSheet().getColumnWidth(column) * zoom.getScale());
    }

    /** The top edge of a row in pixels; rows past the laid-out ones take the default height. */
    public int getRowOffset(int row) {
        layout();
        if (row < 0) {
            return 0;
        }
        if (row < rowOffsets.length) {
            return rowOffsets[row];
        }
        return rowOffsets[rowOffsets.length - 1] + (row - rowOffsets.length + 1) * defaultRowPixels();
    }

    public int getColumnOffset(int column) {
        layout();
        if (column < 0) {
            return 0;
        }
        if (column < columnOffsets.length) {
            return columnOffsets[column];
        }
        return columnOffsets[columnOffsets.length - 1] + (column - columnOffsets.length + 1) * defaultColumnPixels();
    }

    private int defaultRowPixels() {
        return (int) (getDefaultRowHeight() * zoom.getScale());
    }

    private int defaultColumnPixels() {
        return (int) (getDefaultColumnWidth() * zoom.getScale());
    }

    /** The row at a pixel offset from the sheet's top. */
    public int getRowAt(int y) {
        layout();
        return indexAt(rowOffsets, y, defaultRowPixels());
    }

    public int getColumnAt(int x) {
        layout();
        return indexAt(columnOffsets, x, defaultColumnPixels());
    }

    private static int indexAt(int[] offsets, int px, int defaultSize) {
        if (px < 0) {
            return 0;
        }
        int end = offsets[offsets.length - 1];
        if (px >= end) {
            return offsets.length - 1 + (defaultSize > 0 ? (px - end) / defaultSize : 0);
        }
        int lo = 0;
        int hi = offsets.length - 1;
        while (hi - lo > 1) {
            int mid = (lo + hi) >>> 1;
            if (offsets[mid] <= px) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // zero-size (hidden) rows at this offset are passed over
        while (lo + 1 < offsets.length - 1 && offsets[lo + 1] == offsets[lo]) {
            lo++;
        }
        return lo;
    }

    /** Row height in points; 0 for a hidden row. */
    public int getRowHeight(int row) {
        return getActiveSheet().hiddenRows.contains(row) ? 0 : (int) Math.round(getActiveSheet().getRowHeight(row));
    }

    /** Column width in pixels at 100 % (7 per character); 0 for a hidden column. */
    public int getColumnWidth(int column) {
        return getActiveSheet().hiddenColumns.contains(column) ? 0 : getActiveSheet().getColumnWidth(column);
    }

    /** The default width and height in pixels at 100 %. */
    public int getDefaultColumnWidth() {
        return getActiveSheet().defaultColumnWidth;
    }

    public int getDefaultRowHeight() {
        return (int) Math.round(getActiveSheet().defaultRowHeight * PX_PER_POINT);
    }

    public boolean isInBounds(int row, int column) {
        return row >= 0 && column >= 0 && row < getRowCount() && column < getColumnCount();
    }

    public Collection<Integer> getHiddenRows(int sheet) {
        return workbook.getSheet(sheet).hiddenRows;
    }

    public Collection<Integer> getHiddenColumns(int sheet) {
        return workbook.getSheet(sheet).hiddenColumns;
    }

    @Override
    public boolean isColumnValid(int column) {
        return column >= 0 && getActiveSheet().hiddenColumns.contains(column);
    }

    @Override
    public boolean isRowValid(int row) {
        return row >= 0 && getActiveSheet().hiddenRows.contains(row);
    }

    // ---- merged cells

    public boolean isMergeEnabled() {
        return true;
    }

    public boolean isMergedAt(int row, int column) {
        return getActiveSheet().getMerge(row, column) != null;
    }

    public int getMergeStartRow(int row, int column) {
        CellRange m = getActiveSheet().getMerge(row, column);
        return m != null ? m.top : row;
    }

    public int getMergeStartColumn(int row, int column) {
        CellRange m = getActiveSheet().getMerge(row, column);
        return m != null ? m.left : column;
    }

    public int getMergeEndRow(int row, int column) {
        CellRange m = getActiveSheet().getMerge(row, column);
        return m != null ? m.bottom : row;
    }

    public int getMergeEndColumn(int row, int column) {
        CellRange m = getActiveSheet().getMerge(row, column);
        return m != null ? m.right : column;
    }

    public int getMergeRowSpan(int row, int column) {
        CellRange m = getActiveSheet().getMerge(row, column);
        return m != null ? m.rowCount() : 1;
    }

    public int getMergeColumnSpan(int row, int column) {
        CellRange m = getActiveSheet().getMerge(row, column);
        return m != null ? m.columnCount() : 1;
    }

    /** The merged range at a cell (zero-based), or the cell alone. */
    public CellRange getMergedRange(CellPosition position) {
        CellRange m = getActiveSheet().getMerge(position.row, position.column);
        return m != null ? new CellRange(m) : new CellRange(position.row, position.column, position.row,
                position.column, sheetId);
    }

    /** The merged ranges of the active sheet, each one-based (row 1 and column 1 first). */
    public List<CellRange> getMergedCells() {
        List<CellRange> list = new ArrayList<>();
        for (CellRange m : getActiveSheet().merges) {
            list.add(new CellRange(m.top + 1, m.left + 1, m.bottom + 1, m.right + 1, sheetId));
        }
        return list;
    }

    // ---- cells

    public CellData getCellData(int row, int column) {
        return getCellData(new CellPosition(row, column, sheetId));
    }

    /** The cell at a position, empty or not; a merged cell reports its merged range. */
    public CellData getCellData(CellPosition position) {
        Worksheet sheet = workbook.getSheet(position.sheetId);
        CellRange merge = sheet.getMerge(position.row, position.column);
        CellRange range = merge != null ? new CellRange(merge)
                : new CellRange(position.row, position.column, position.row, position.column, position.sheetId);
        CellValue value = sheet.getCell(position.row, position.column);
        return new CellData(this, value, range, value != null ? value.style : getStyleIndex(position.row, position.column));
    }

    /** The style of an empty cell: the one of the first cell of its row or column; else 0. */
    int getStyleIndex(int row, int column) {
        CellValue c = getActiveSheet().getCell(row, column);
        return c != null ? c.style : 0;
    }

    public String getCellText(int row, int column) {
        CellValue c = getActiveSheet().getCell(row, column);
        return c != null ? c.getInput() : "";
    }

    /** The active cell's stored cell, null when it is empty. */
    public CellValue getCellValue() {
        return getActiveSheet().getCell(getActiveRow(), getActiveColumn());
    }

    public CellValue getCellValue(int row, int column) {
        return getActiveSheet().getCell(row, column);
    }

    public SheetRow getRow(int row) {
        return getActiveSheet().getRow(row);
    }

    public List<SheetRow> getRows() {
        return new ArrayList<>(getActiveSheet().rows.values());
    }

    public boolean hasChartAt(int row, int column) {
        for (CellRef ref : getActiveSheet().drawings) {
            if (row >= ref.startRow && row <= ref.endRow && column >= ref.startColumn && column <= ref.endColumn) {
                return true;
            }
        }
        return false;
    }

    /** The active cell's style. */
    public CellStyle getCellStyle() {
        return new CellStyle(getStyleIndex(getActiveRow(), getActiveColumn()));
    }

    public CellStyle getDefaultStyle() {
        return new CellStyle(0);
    }

    /**
     * Puts what was typed in a cell (keeping its style); "" empties it. The workbook is
     * recalculated and the listeners told.
     */
    public void setCellInput(int sheet, int row, int column, String text) {
        Worksheet ws = workbook.getSheet(sheet);
        if ((text == null || text.isEmpty())) {
            CellValue old = ws.getCell(row, column);
            if (old != null && old.style == 0) {
                ws.putCell(row, column, null);
            } else if (old != null) {
                old.setInput("");
            }
        } else {
            ws.getOrCreateCell(row, column).setInput(text);
        }
    }

    /** Computes every formula again and tells the listeners. */
    public void recalculate() {
        workbook.recalculate();
        for (Object l : listeners.toArray()) {
            if (l instanceof SheetEventListener) {
                ((SheetEventListener) l).onCellsRecalculated();
            }
        }
    }

    /** Tells the listeners that the cells of a range changed (and lays the sheet out again). */
    public void notifyCellsChanged(CellRange range) {
        relayout();
        for (Object l : listeners.toArray()) {
            if (l instanceof SheetEventListener) {
                ((SheetEventListener) l).onCellRangeUpdated(range.top, range.left, range.rowCount() * range.columnCount());
            }
            if (l instanceof CellListener) {
                ((CellListener) l).onDataSet();
            }
        }
        for (Object l : sheetListeners.toArray()) {
            if (l instanceof StyleListener) {
                ((StyleListener) l).onStyleChanged();
            }
        }
    }

    /** Empties the selected cells, as one action that can be undone. */
    public void clearSelectedCells() {
        List<SheetEditAction> actions = new ArrayList<>();
        appendRangeClearActions(selection.top, selection.bottom, selection.left, selection.right, actions);
        com.qo.android.quicksheet.actions.ActionsFactory.getInstance().performAction(
                com.qo.android.quicksheet.actions.ActionsFactory.getInstance().createComplexAction(actions));
    }

    /** Adds the actions that empty whole columns c1..c2 (their cells keep the given style). */
    public void appendRowClearActions(int column1, int column2, CellStyle style, List actions) {
        appendRangeClearActions(0, getRowCount() - 1, column1, column2, actions);
    }

    /** Adds the actions that empty whole rows r1..r2. */
    public void appendClearActions(int row1, int row2, CellStyle style, List actions) {
        appendRangeClearActions(row1, row2, 0, getColumnCount() - 1, actions);
    }

    public void appendRangeClearActions(int row1, int row2, int column1, int column2, List actions) {
        for (SheetRow row : getActiveSheet().rows.subMap(Math.min(row1, row2), true, Math.max(row1, row2), true).values()) {
            for (CellValue cell : row.getCells()) {
                if (cell.column >= Math.min(column1, column2) && cell.column <= Math.max(column1, column2)
                        && cell.type != CellValue.BLANK) {
                    actions.add(com.qo.android.quicksheet.actions.ActionsFactory.getInstance()
                            .createCellContentChangeAction(new CellPosition(cell.row, cell.column, sheetId),
                                    cell.getInput(), "", sheetId, false));
                }
            }
        }
    }

    /** Forgets cached cells and layout. */
    public void invalidate() {
        cachedCell = null;
        relayout();
    }

    public void setPendingState(int state) {
        pendingState = state;
    }

    public EditState getEditState() {
        return new EditState();
    }

    public void setEnterDirection(int direction) {
        enterDirection = direction;
    }

    // ---- selection

    public int getActiveRow() {
        return selection.top;
    }

    public int getActiveColumn() {
        return selection.left;
    }

    /**
     * Moves the selection to one cell (its merged range when merged). While the selection is
     * locked (a formula is being edited) the listeners are told of the cell, and the selection
     * stays.
     */
    public void moveSelectionTo(int row, int column) {
        CellRange target = new CellRange(Math.max(0, row), Math.max(0, column), Math.max(0, row), Math.max(0, column), sheetId);
        CellRange merge = getActiveSheet().getMerge(target.top, target.left);
        if (merge != null && !selectionLocked) {
            target = new CellRange(merge.top, merge.left, merge.top, merge.left, sheetId);
        }
        setSelection(target);
    }

    public void setSelection(CellRange range) {
        if (selectionLocked) {
            notifySelectionChanged(new CellRange(range));
            return;
        }
        if (range != selection) {
            selection = new CellRange(range);
        }
        notifySelectionChanged();
    }

    public void setSelectionMode(int mode) {
        if (mode != selectionMode) {
            selectionMode = mode;
            for (Object l : listeners.toArray()) {
                if (l instanceof ActionListener) {
                    ((ActionListener) l).onSelectionModeChanged(mode);
                } else if (l instanceof SelectionModeListener) {
                    ((SelectionModeListener) l).onSelectionModeChanged(mode);
                }
            }
        }
    }

    /** Back to one cell at the selection's first cell, in the given mode (only the mode while locked). */
    public void resetSelectionState(int mode) {
        setSelectionMode(mode);
        if (selectionLocked) {
            return;
        }
        setSelection(new CellRange(selection.top, selection.left, selection.top, selection.left, sheetId));
    }

    public boolean isSelected(CellPosition position) {
        return selection.contains(position);
    }

    public List<CellRange> getSelectedRanges() {
        List<CellRange> list = new ArrayList<>();
        list.add(selection);
        return list;
    }

    /** The selected cells, one position each. */
    public List<CellPosition> getCellSelectionList() {
        List<CellPosition> list = new ArrayList<>();
        for (int r = selection.top; r <= selection.bottom && r < getRowCount(); r++) {
            for (int c = selection.left; c <= selection.right && c < getColumnCount(); c++) {
                list.add(new CellPosition(r, c, sheetId));
            }
        }
        return list;
    }

    public void notifySelectionChanged() {
        notifySelectionChanged(selection);
    }

    private void notifySelectionChanged(CellRange range) {
        for (Object l : listeners.toArray()) {
            if (l instanceof ActionListener) {
                ((ActionListener) l).onSelectionChanged(range);
            } else if (l instanceof SelectionChangeListener) {
                ((SelectionChangeListener) l).onSelectionChanged(range);
            } else if (l instanceof SelectionListener) {
                ((SelectionListener) l).onSelectionChanged(range);
            }
            if (l instanceof SelectionTracker) {
                ((SelectionTracker) l).updateSelection(range);
            }
        }
    }

    /** Tells the listeners that the undo history changed. */
    public void notifyUndoRedoStateChanged(SheetEditAction action) {
        for (Object l : listeners.toArray()) {
            if (l instanceof ActionListener) {
                ((ActionListener) l).onUndoRedoStateChanged(action);
            }
        }
    }

    /** Whether a row holds a cell whose value the last recalculation changed. */
    public boolean isMarkedRow(int row) {
        for (Object p : pendingCells) {
            if (((CellPosition) p).row == row && ((CellPosition) p).sheetId == sheetId) {
                return true;
            }
        }
        return false;
    }

    // ---- drawings

    /** A drawing's rectangle in sheet pixels. */
    public android.graphics.Rect getDrawingBounds(CellRef ref) {
        float scale = zoom.getScale();
        return new android.graphics.Rect(getColumnOffset(ref.startColumn) + Math.round(ref.startOffsetX * scale),
                getRowOffset(ref.startRow) + Math.round(ref.startOffsetY * scale),
                getColumnOffset(ref.endColumn) + Math.round(ref.endOffsetX * scale),
                getRowOffset(ref.endRow) + Math.round(ref.endOffsetY * scale));
    }

    /** Anchors a drawing to the cells under a rectangle in sheet pixels. */
    public void setDrawingBounds(CellRef ref, android.graphics.Rect r) {
        float scale = zoom.getScale();
        int left = Math.max(0, r.left);
        int top = Math.max(0, r.top);
        ref.startColumn = getColumnAt(left);
        ref.startOffsetX = Math.round((left - getColumnOffset(ref.startColumn)) / scale);
        ref.startRow = getRowAt(top);
        ref.startOffsetY = Math.round((top - getRowOffset(ref.startRow)) / scale);
        int right = left + r.width();
        int bottom = top + r.height();
        ref.endColumn = getColumnAt(right);
        ref.endOffsetX = Math.round((right - getColumnOffset(ref.endColumn)) / scale);
        ref.endRow = getRowAt(bottom);
        ref.endOffsetY = Math.round((bottom - getRowOffset(ref.endRow)) / scale);
    }

    // ---- formats

    /** What the font tab formats: the chart being edited, or the cells. */
    public FormatOwner getFormatOwner() {
        com.qo.android.quicksheet.QSSheetGridControl control = sheetRef.control;
        if (control != null && control.drawingControl != null && control.drawingControl.isEditing()
                && control.drawingControl.drawing != null) {
            for (CellRef ref : getActiveSheet().drawings) {
                if (ref.hashCode() == control.drawingControl.drawing.key && ref instanceof ImageChartItem
                        && ((ImageChartItem) ref).chartType != 0) {
                    return new ChartFormatOwner((ImageChartItem) ref);
                }
            }
        }
        return this;
    }

    /** The active cell's font, to change and apply. */
    @Override
    public CellFont getCellFont() {
        return new CellFont(getCellStyle().getFont());
    }

    /** The palette colour nearest to a colour. */
    @Override
    public short toColorIndex(int argb) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (java.util.Map.Entry<Integer, org.apache.poi.xssf.usermodel.XPOIColor> e
                : org.apache.poi.xssf.usermodel.XPOIIndexedColors.getColors().entrySet()) {
            int c = e.getValue().toArgb();
            long dr = ((c >> 16) & 0xFF) - ((argb >> 16) & 0xFF);
            long dg = ((c >> 8) & 0xFF) - ((argb >> 8) & 0xFF);
            long db = (c & 0xFF) - (argb & 0xFF);
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDistance) {
                bestDistance = d;
                best = e.getKey();
            }
        }
        return (short) best;
    }

    // ---- listeners

    /** Adds a listener of any kind the document tells (selection, mode, data, undo); once each. */
    public void addListener(Object listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }
}
