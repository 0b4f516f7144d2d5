/*
 * A single shared instance turns spreadsheet edits into SheetEditAction objects, whose perform
 * step is a lambda or an override working on the current document's sheets. Callers pass the
 * result to performAction, which runs it, adds it to ActionHistory and refreshes the document,
 * grid control and activity through changed; undo and redo take the same refresh path. The three
 * collaborators are set through the setters and shared by every builder, and the create methods
 * read the document, so it must be set first. Formatting builders go through formatSelection and
 * format, which clip ranges to the laid-out rows and columns; shifts and complex actions merge
 * several parts into one action with a bounding range.
 */
package com.qo.android.quicksheet.actions;

import android.graphics.Rect;

import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.Quicksheet;

import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import unnamed.ActionHistory;
import unnamed.CellData;
import unnamed.CellFormat;
import unnamed.CellPosition;
import unnamed.CellRange;
import unnamed.CellRef;
import unnamed.CellStyle;
import unnamed.CellValue;
import unnamed.ChartFont;
import unnamed.FillsContainer;
import unnamed.FontFormatType;
import unnamed.ImageChartItem;
import unnamed.SheetEditAction;
import unnamed.NumberFormats;
import unnamed.SheetDocument;
import unnamed.SheetShift;
import unnamed.TouchSelectionEvent;
import unnamed.Worksheet;

/**
 * Makes the spreadsheet's edits as actions, does them, records them in the history and tells the
 * document and its control.
 */
public class ActionsFactory {

    /**
     * Created eagerly once; the setters below replace the shared collaborators for every later
     * caller.
     */
    private static final ActionsFactory INSTANCE = new ActionsFactory();
    private Quicksheet quicksheet;
    private SheetDocument document;
    private QSSheetGridControl sheetControl;

    public static ActionsFactory getInstance() {
        return INSTANCE;
    }

    public void setQuicksheetActivity(Quicksheet quicksheet) {
        this.quicksheet = quicksheet;
    }

    public void setDocAdapter(SheetDocument document) {
        this.document = document;
    }

    public void setQSSheetGridControl(QSSheetGridControl sheetControl) {
        this.sheetControl = sheetControl;
    }

    public SheetDocument getDocument() {
        return document;
    }

    /** Does an action and records it; a null action does nothing. */
    public void performAction(SheetEditAction action) {
        // drawingAction returns null when no drawing matches the event, so passing that result
        // here is a no-op.
        if (action == null) {
            return;
        }
        // The action is recorded only after perform returns; if perform throws, it is neither
        // recorded nor refreshed.
        action.perform();
        ActionHistory.getInstance().add(action);
        changed(action);
    }

    public void undo() {
        // ActionHistory returns the action undone, or null when there is nothing to undo, which
        // changed ignores.
        changed(ActionHistory.getInstance().undo());
    }

    public void redo() {
        changed(ActionHistory.getInstance().redo());
    }

    private void changed(SheetEditAction action) {
        // Without a document nothing is refreshed and the activity is not marked modified, even
        // though the history changed.
        if (action == null || document == null) {
            return;
        }
        // Layout and recalculation run before the notifications, so the changed range is reported
        // after values are recomputed.
        document.relayout();
        document.recalculate();
        document.notifyCellsChanged(action.getRange());
        document.notifyUndoRedoStateChanged(action);
        // The grid control and the activity are optional; each is refreshed only when set.
        if (sheetControl != null) {
            sheetControl.cellGrid.updateScrollRange();
            sheetControl.refreshCells();
            sheetControl.refreshGrid();
        }
        if (quicksheet != null) {
            quicksheet.setModified(true);
        }
    }

    private Worksheet sheet(int index) {
        return document.getWorkbook().getSheet(index);
    }

    public SheetEditAction createCellContentChangeAction(CellPosition position, String oldValue, String newValue,
            int sheet, boolean append) {
        // The range covers just the one cell on the given sheet and is what changed reports as
        // modified.
        CellRange range = new CellRange(position.row, position.column, position.row, position.column, sheet);
        return new SheetEditAction(sheet(sheet), range, false,
                () -> document.setCellInput(sheet, position.row, position.column, newValue));
    }

    /** One action doing several in order, undone in reverse order. */
    public SheetEditAction createComplexAction(List actions) {
        // The list is raw, so any element that is not a SheetEditAction fails with a
        // ClassCastException in the loop below.
        List<SheetEditAction> parts = new ArrayList<>(actions);
        CellRange union = null;
        for (SheetEditAction a : parts) {
            CellRange r = a.getRange();
            // Builds the bounding box of all parts, taking the sheet index of the last part; parts
            // (2,1)-(3,4) and (5,0)-(5,2) give (2,0)-(5,4).
            union = union == null ? new CellRange(r) : new CellRange(Math.min(union.top, r.top),
                    Math.min(union.left, r.left), Math.max(union.bottom, r.bottom), Math.max(union.right, r.right),
                    r.sheetIndex);
        }
        // An empty list falls back to the current selection as the reported range.
        if (union == null) {
            union = new CellRange(document.selection);
        }
        // No runnable is passed because perform and undo are both overridden here.
        return new SheetEditAction(document.getActiveSheet(), union, false, null) {
            @Override
            public void perform() {
                for (SheetEditAction a : parts) {
                    a.perform();
                }
            }

            @Override
            public void undo() {
                // Reverse order lets each part undo against the state it left; with parts format
                // then shift, the shift is undone first.
                for (int i = parts.size() - 1; i >= 0; i--) {
                    parts.get(i).undo();
                }
            }
        };
    }

    /** Gives the selected cells a number format code. */
    public SheetEditAction createNumberFormatAction(String code) {
        // The format id is looked up once, when the action is built, not when it is performed.
        int id = NumberFormats.idOf(code);
        return formatSelection(f -> {
            f.numberFormatId = id;
            f.applyNumberFormat = Boolean.TRUE;
        });
    }

    /** Fills the selected cells with a colour; 0 takes the fill away. */
    public SheetEditAction createFillAction(int argb) {
        int fillId = FillsContainer.indexOfSolid(argb);
        return formatSelection(f -> {
            f.fillId = fillId;
            f.applyFill = Boolean.TRUE;
        });
    }

    /**
     * Applies the named attributes of a font to the cells of the map (the selection when the map
     * is empty); a chart font goes to the chart being edited.
     */
    public SheetEditAction createTextFormatAction(CellFormat font, Set<FontFormatType> types, Map<CellData, CellFormat> cells) {
        XPOIFont source = font.getFont();
        // Both tests must hold; a ChartFont while no chart owns the format falls through to
        // ordinary cell formatting.
        if (font instanceof ChartFont && document.getFormatOwner() instanceof unnamed.ChartFormatOwner) {
            ImageChartItem chart = ((unnamed.ChartFormatOwner) document.getFormatOwner()).chart;
            return new SheetEditAction(document.getActiveSheet(), new CellRange(document.selection), true,
                    () -> chart.font = source);
        }
        Consumer<CellFormat> edit = f -> {
            // The cell's font is copied, and only the attributes named in types are taken from the
            // source before the container gives the id of the resulting font.
            XPOIFont target = f.getFont().copy();
            for (FontFormatType type : types) {
                switch (type) {
                    case BOLD:
                        target.bold = source.bold;
                        break;
                    case ITALIC:
                        target.italic = source.italic;
                        break;
                    case UNDERLINE:
                        target.underline = source.underline;
                        break;
                    case STRIKE:
                        target.strike = source.strike;
                        break;
                    case FONTCOLOR:
                        target.color = source.color;
                        break;
                    case FONTFACE:
                        target.name = source.name;
                        break;
                    // Any type not listed above copies the size.
                    default:
                        target.size = source.size;
                }
            }
            f.fontId = XPOIFontsContainer.indexOf(target);
            f.applyFont = Boolean.TRUE;
        };
        // A null or empty map formats the selection instead; otherwise only the keys' ranges are
        // used and the map values are not read.
        if (cells == null || cells.isEmpty()) {
            return formatSelection(edit);
        }
        List<CellRange> ranges = new ArrayList<>();
        for (CellData cell : cells.keySet()) {
            ranges.add(cell.range);
        }
        return format(ranges, edit);
    }

    private SheetEditAction formatSelection(Consumer<CellFormat> edit) {
        List<CellRange> ranges = new ArrayList<>();
        ranges.add(new CellRange(document.selection));
        return format(ranges, edit);
    }

    /** Changes the format of every cell of the ranges (cut to the laid-out rows and columns). */
    private SheetEditAction format(List<CellRange> ranges, Consumer<CellFormat> edit) {
        Worksheet ws = document.getActiveSheet();
        // Only bottom and right are clipped; with 100 laid-out rows a range ending at row 1048575
        // stops at row 99, while top and left stay as given.
        int lastRow = document.getRowCount() - 1;
        int lastColumn = document.getColumnCount() - 1;
        CellRange union = null;
        for (CellRange r : ranges) {
            // The reported union takes the active sheet's id, while the clipped ranges below keep
            // their own sheet index; the cells written are always those of ws.
            CellRange c = new CellRange(r.top, r.left, Math.min(r.bottom, lastRow), Math.min(r.right, lastColumn),
                    document.getSheetId());
            union = union == null ? c : new CellRange(Math.min(union.top, c.top), Math.min(union.left, c.left),
                    Math.max(union.bottom, c.bottom), Math.max(union.right, c.right), c.sheetIndex);
        }
        // Clipping happens at build time, so a later change in the laid-out size does not widen
        // the action.
        List<CellRange> cut = new ArrayList<>();
        for (CellRange r : ranges) {
            cut.add(new CellRange(r.top, r.left, Math.min(r.bottom, lastRow), Math.min(r.right, lastColumn), r.sheetIndex));
        }
        return new SheetEditAction(ws, union, false, () -> {
            for (CellRange r : cut) {
                for (int row = r.top; row <= r.bottom; row++) {
                    for (int column = r.left; column <= r.right; column++) {
                        // Empty positions get a cell created, and the new style is derived from
                        // the old one plus the edit, so untouched attributes are kept.
                        CellValue cell = ws.getOrCreateCell(row, column);
                        cell.style = CellStyle.derive(cell.style, edit);
                    }
                }
            }
        });
    }

    /**
     * Aligns the selected cells (horizontal: 1 left, 2 centre, 3 right, 5 justify; vertical: 0 top,
     * 1 centre, 2 bottom) and sets their wrapping.
     */
    public SheetEditAction createAlignmentAction(int horizontal, int vertical, boolean wrap) {
        // Values are cast to short without a range check.
        return formatSelection(f -> {
            f.horizontal = (short) horizontal;
            f.vertical = (short) vertical;
            f.wrapText = wrap;
            f.applyAlignment = Boolean.TRUE;
        });
    }

    /**
     * Draws thin borders of a colour on the selected cells: 0 all lines, 1 the outline, 2 none,
     * 3 top, 4 bottom, 5 left, 6 right (of the selection's outline).
     */
    public SheetEditAction createBordersAction(int kind, int argb) {
        Worksheet ws = document.getActiveSheet();
        // The selection is clipped like in format, so borders go only on laid-out rows and
        // columns.
        CellRange s = new CellRange(document.selection.top, document.selection.left,
                Math.min(document.selection.bottom, document.getRowCount() - 1),
                Math.min(document.selection.right, document.getColumnCount() - 1), document.getSheetId());
        return new SheetEditAction(ws, s, false, () -> {
            for (int row = s.top; row <= s.bottom; row++) {
                for (int column = s.left; column <= s.right; column++) {
                    // For kind 1 on rows 3 to 4 and columns 1 to 2, cell (3,1) gets top and left,
                    // cell (4,2) bottom and right; for kind 3 only row 3 gets a top line.
                    boolean top = kind == 0 || (kind == 1 || kind == 3) && row == s.top;
                    boolean bottom = kind == 0 || (kind == 1 || kind == 4) && row == s.bottom;
                    boolean left = kind == 0 || (kind == 1 || kind == 5) && column == s.left;
                    boolean right = kind == 0 || (kind == 1 || kind == 6) && column == s.right;
                    CellValue cell = ws.getOrCreateCell(row, column);
                    // The border id is worked out per cell when the action runs, merging the
                    // cell's existing borders with these flags; kind 2 sets id 0.
                    int borderId = kind == 2 ? 0 : XPOIBordersContainer.indexOf(
                            XPOIBordersContainer.get(XPOICellFormatsContainer.get(cell.style).borderId), top, bottom, left,
                            right, argb);
                    cell.style = CellStyle.derive(cell.style, f -> {
                        f.borderId = borderId;
                        f.applyBorder = Boolean.TRUE;
                    });
                }
            }
        });
    }

    // ---- drawings

    private CellRef drawing(TouchSelectionEvent event) {
        for (CellRef ref : sheet(event.sheetId).drawings) {
            // A drawing is found by comparing its hash code with the event key; the first match is
            // used.
            if (ref.hashCode() == event.key) {
                return ref;
            }
        }
        return null;
    }

    private SheetEditAction drawingAction(TouchSelectionEvent event, Consumer<CellRef> change) {
        CellRef ref = drawing(event);
        // No drawing matches, so there is no action to build.
        if (ref == null) {
            return null;
        }
        // The reported range spans the drawing's anchor cells.
        return new SheetEditAction(sheet(event.sheetId), new CellRange(ref.startRow, ref.startColumn, ref.endRow,
                ref.endColumn, event.sheetId), true, () -> change.accept(ref));
    }

    /** Moves a drawing so that its top-left corner is at a sheet pixel position. */
    public SheetEditAction createReplaceDrawingAction(TouchSelectionEvent event, int x, int y) {
        return drawingAction(event, ref -> {
            // Bounds are read when the action runs, so width and height are kept and only the
            // top-left corner moves.
            Rect r = document.getDrawingBounds(ref);
            document.setDrawingBounds(ref, new Rect(x, y, x + r.width(), y + r.height()));
        });
    }

    public SheetEditAction createResizeDrawingAction(TouchSelectionEvent event, int width, int height) {
        return drawingAction(event, ref -> {
            Rect r = document.getDrawingBounds(ref);
            // The top-left corner is kept and only the size changes.
            document.setDrawingBounds(ref, new Rect(r.left, r.top, r.left + width, r.top + height));
        });
    }

    public SheetEditAction createDeleteDrawingAction(TouchSelectionEvent event) {
        return drawingAction(event, ref -> sheet(event.sheetId).drawings.remove(ref));
    }

    // ---- rows, columns and merges

    /** Sets a row's height in points (old height plus delta). */
    public SheetEditAction createResizeRowAction(Worksheet sheet, int row, int oldHeight, int delta, boolean autofit) {
        // The result is clamped at zero: an old height of 15 with delta -20 gives 0.
        return new SheetEditAction(sheet, new CellRange(row, 0, row, 0, document.getSheetId()), true,
                () -> sheet.setRowHeight(row, Math.max(0, oldHeight + delta)));
    }

    /** Sets a column's width in pixels at 100 % (old width plus delta). */
    public SheetEditAction createResizeColumnAction(Worksheet sheet, int column, int oldWidth, int delta, boolean autofit) {
        return new SheetEditAction(sheet, new CellRange(0, column, 0, column, document.getSheetId()), true,
                () -> sheet.columnWidths.put(column, Math.max(0, oldWidth + delta)));
    }

    public SheetEditAction createHideRowsAction(int first, int last, int sheet) {
        return rowsOrColumns(sheet, first, last, true, true);
    }

    public SheetEditAction createUnhideRowsAction(int first, int last, int sheet) {
        return rowsOrColumns(sheet, first, last, true, false);
    }

    public SheetEditAction createHideColumnsAction(int first, int last, int sheet) {
        return rowsOrColumns(sheet, first, last, false, true);
    }

    public SheetEditAction createUnhideColumnsAction(int first, int last, int sheet) {
        return rowsOrColumns(sheet, first, last, false, false);
    }

    private SheetEditAction rowsOrColumns(int sheet, int first, int last, boolean rows, boolean hide) {
        Worksheet ws = sheet(sheet);
        // The reported range is a single cell on the sheet, not the hidden rows or columns.
        return new SheetEditAction(ws, new CellRange(0, 0, 0, 0, sheet), true, () -> {
            // Bounds may come in either order; first 7 and last 4 touch indexes 4 to 7, and adding
            // or removing an index twice changes nothing.
            for (int i = Math.min(first, last); i <= Math.max(first, last); i++) {
                java.util.Set<Integer> set = rows ? ws.hiddenRows : ws.hiddenColumns;
                if (hide) {
                    set.add(i);
                } else {
                    set.remove(i);
                }
            }
        });
    }

    /**
     * Inserts (count > 0) or deletes (count < 0) rows or columns of the active sheet at a position;
     * the formulas of every sheet follow. One step to undo.
     */
    public SheetEditAction createShiftAction(boolean rows, int at, int count) {
        int active = document.getSheetId();
        unnamed.Workbook workbook = document.getWorkbook();
        List<SheetEditAction> parts = new ArrayList<>();
        // One part per sheet covers the whole sheet; only the active sheet's cells move, but every
        // sheet's formulas are shifted for the active sheet's change.
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            int index = i;
            parts.add(new SheetEditAction(sheet(i), new CellRange(0, 0, CellRange.MAX_ROW_INDEX,
                    CellRange.MAX_COLUMN_INDEX, i), i == active, () -> {
                        if (index == active) {
                            SheetShift.shiftSheet(sheet(index), rows, at, count);
                        }
                        SheetShift.shiftFormulas(workbook, index, active, rows, at, count);
                    }));
        }
        // Combined into one action, so a single undo reverses all sheets, last sheet first.
        return createComplexAction(parts);
    }

    public SheetEditAction createMergeCellsAction(CellRange range) {
        // The range is copied so later changes to the caller's object do not affect the action.
        return new MergeCellsAction(document.getActiveSheet(), new CellRange(range));
    }

    public SheetEditAction createUnmergeCellsAction(CellRange range) {
        return new UnmergeCellsAction(document.getActiveSheet(), new CellRange(range));
    }
}
