/*
 * Loads an .xls byte stream into the model. The static read opens the book with POI, turns any POI
 * failure into an IOException, runs the instance read and closes the book. The instance read
 * refills the shared font table, then fills each sheet: its rows, its cells, the results of
 * formulas flagged for calculation on load, its column sizes and its merges. Each cell's HSSF
 * style is turned into a model format by style(), which caches by HSSF style index and fills the
 * shared font, fill, border and format tables.
 */
package unnamed;

import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.aggregates.FormulaRecordAggregate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.UnsupportedFileFormatException;
import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOIBottomBorder;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;
import org.apache.poi.xssf.usermodel.XPOILeftBorder;
import org.apache.poi.xssf.usermodel.XPOIRightBorder;
import org.apache.poi.xssf.usermodel.XPOITopBorder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a binary Excel workbook (.xls) through Apache POI's HSSF into the editor's model: sheet
 * names, values, formulas as their text with their last results, the cell formats the model keeps
 * (font, solid fill, border lines, number format, alignment), column widths, row heights, hidden
 * rows and columns, and merges.
 */
final class XlsReader {

    /**
     * The book being read; the static read closes it once the instance read ends, whether or not
     * it failed.
     */
    private final HSSFWorkbook book;
    /**
     * HSSF style index to position in the model's format table, so each HSSF style is built into a
     * format only once, however many cells use it.
     */
    private final Map<Short, Integer> styles = new HashMap<>();

    private XlsReader(HSSFWorkbook book) {
        this.book = book;
    }

    /**
     * POI's UnsupportedFileFormatException is a RuntimeException too, so its catch has to stand
     * before the broader one to keep its own message.
     */
    static Workbook read(InputStream in) throws IOException {
        HSSFWorkbook book;
        try {
            book = new HSSFWorkbook(in);
        } catch (UnsupportedFileFormatException e) {
            throw new IOException("Unsupported workbook: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new IOException("Damaged workbook: " + e.getMessage(), e);
        }
        // The "No sheets" IOException from the instance read is not caught here; it passes
        // through, and the finally block still closes the book.
        try {
            return new XlsReader(book).read();
        } catch (RuntimeException e) {
            throw new IOException("Damaged workbook: " + e.getMessage(), e);
        } finally {
            book.close();
        }
    }

    private Workbook read() throws IOException {
        Workbook workbook = WorkbookReader.createEmpty();
        // Any sheets createEmpty made are dropped, so the model holds only this book's sheets, and
        // the empty check below applies to this book alone.
        workbook.getSheets().clear();
        // the workbook's first font is the default one, as in styles.xml
        XPOIFontsContainer.clear();
        XPOIFontsContainer.add(font(book.getFontAt(0)));
        for (int s = 0; s < book.getNumberOfSheets(); s++) {
            HSSFSheet sheet = book.getSheetAt(s);
            Worksheet ws = new Worksheet(book.getSheetName(s));
            ws.defaultRowHeight = sheet.getDefaultRowHeightInPoints();
            // Highest column index that holds a cell in any row; it stays -1 for a sheet with no
            // cells, and the column loop below then does nothing.
            int lastColumn = -1;
            for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                HSSFRow row = sheet.getRow(r);
                if (row == null) {
                    continue;
                }
                // A hidden row keeps only its hidden flag, not its height. Heights are compared in
                // HSSF's twentieths of a point, and only a height that differs from the sheet
                // default is stored.
                if (row.getZeroHeight()) {
                    ws.hiddenRows.add(r);
                } else if (row.getHeight() != sheet.getDefaultRowHeight()) {
                    ws.setRowHeight(r, row.getHeightInPoints());
                }
                // getLastCellNum is one past the last cell and -1 for a row with no cells, so such
                // a row gives -2 and leaves lastColumn as it was.
                lastColumn = Math.max(lastColumn, row.getLastCellNum() - 1);
                // getFirstCellNum is -1 for an empty row; with getLastCellNum also -1, the loop
                // does not run.
                for (int c = Math.max(0, row.getFirstCellNum()); c < row.getLastCellNum(); c++) {
                    HSSFCell cell = row.getCell(c);
                    if (cell != null) {
                        readCell(ws, cell);
                    }
                }
            }
            // a formula flagged to be calculated on load holds no result of its own (as POI writes them)
            for (Iterator<CellValueRecordInterface> it = sheet.getSheet().getCellValueIterator(); it.hasNext(); ) {
                // This pass comes after the cell loop, so the null replaces the cached result that
                // readCell stored. The model cell already exists, because a formula cell is never
                // BLANK.
                CellValueRecordInterface r = it.next();
                if (r instanceof FormulaRecordAggregate && ((FormulaRecordAggregate) r).getFormulaRecord().isCalcOnLoad()) {
                    ws.getOrCreateCell(r.getRow(), r.getColumn()).value = null;
                }
            }
            // Only columns up to the last one with a cell are checked, so widths and hidden flags
            // of columns to its right are not read.
            for (int c = 0; c <= lastColumn; c++) {
                if (sheet.isColumnHidden(c)) {
                    ws.hiddenColumns.add(c);
                } else if (sheet.getColumnWidth(c) != sheet.getDefaultColumnWidth() * 256) {
                    // HSSF widths are in 1/256 of a character and the default is in characters,
                    // hence the factor 256. Example: 2560 units is 10 characters, which gives 10 *
                    // 7 + 5 = 75.
                    ws.columnWidths.put(c, (int) Math.round(sheet.getColumnWidth(c) / 256.0 * 7 + 5));
                }
            }
            for (CellRangeAddress m : sheet.getMergedRegions()) {
                ws.merges.add(new CellRange(m.getFirstRow(), m.getFirstColumn(), m.getLastRow(), m.getLastColumn(), 0));
            }
            workbook.getSheets().add(ws);
        }
        if (workbook.getSheetCount() == 0) {
            throw new IOException("No sheets");
        }
        workbook.calculateMissing();
        return workbook;
    }

    /**
     * The style is resolved first because a blank cell is kept when it has a format other than 0.
     * A blank cell with the default format gets no model cell at all.
     */
    private void readCell(Worksheet ws, HSSFCell cell) {
        int style = style(cell.getCellStyle());
        CellType type = cell.getCellType();
        if (type == CellType.BLANK && style == 0) {
            return;
        }
        CellValue value = ws.getOrCreateCell(cell.getRowIndex(), cell.getColumnIndex());
        value.style = style;
        // For a formula, the text goes to formula and the switch then reads the cached result
        // type, so the value is the last computed result.
        if (type == CellType.FORMULA) {
            value.formula = cell.getCellFormula();
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
            case NUMERIC:
                value.value = cell.getNumericCellValue();
                break;
            case STRING:
                value.value = cell.getStringCellValue();
                break;
            case BOOLEAN:
                value.value = cell.getBooleanCellValue();
                break;
            case ERROR:
                // The error code becomes the text that FormulaError gives for it, which XlsWriter
                // turns back with FormulaError.forString.
                value.value = new FormulaEngine.ErrorValue(FormulaError.forInt(cell.getErrorCellValue()).getString());
                break;
            // BLANK, and any other type such as a formula's blank cached result, gives no value.
            default:
                value.value = null;
        }
        // A cell holding a formula is typed FORMULA whatever its result; other cells are typed
        // from their value.
        value.type = value.formula != null ? CellValue.FORMULA : CellValue.typeOf(value.value);
    }

    /** The position in the model's cell format table of an HSSF cell style. */
    private int style(HSSFCellStyle s) {
        Integer known = styles.get(s.getIndex());
        if (known != null) {
            return known;
        }
        CellFormat f = new CellFormat();
        // The font goes through the shared font table's indexOf, whose first entry read() set to
        // the book's first font.
        f.fontId = XPOIFontsContainer.indexOf(font(s.getFont(book)));
        // Only solid fills are kept; any other pattern leaves the format's fill at its default. A
        // colour that cannot be resolved is treated as white.
        if (s.getFillPattern() == FillPatternType.SOLID_FOREGROUND) {
            f.fillId = FillsContainer.indexOfSolid(argb(s.getFillForegroundColorColor(), 0xFFFFFFFF));
        }
        f.borderId = borders(s);
        f.numberFormatId = NumberFormats.idOf(s.getDataFormatString());
        // GENERAL horizontal and BOTTOM vertical alignment leave the defaults. Other values are
        // stored as enum ordinals, which XlsWriter maps back with values()[ordinal], so both sides
        // depend on POI's enum order.
        if (s.getAlignment() != HorizontalAlignment.GENERAL) {
            f.horizontal = (short) s.getAlignment().ordinal();
        }
        if (s.getVerticalAlignment() != VerticalAlignment.BOTTOM) {
            f.vertical = (short) s.getVerticalAlignment().ordinal();
        }
        f.wrapText = s.getWrapText();
        f.indent = s.getIndention();
        int index = XPOICellFormatsContainer.indexOf(f);
        styles.put(s.getIndex(), index);
        return index;
    }

    private XPOIFont font(HSSFFont f) {
        XPOIFont font = new XPOIFont();
        font.name = f.getFontName();
        font.size = f.getFontHeightInPoints();
        font.bold = f.getBold();
        font.italic = f.getItalic();
        font.strike = f.getStrikeout();
        // None maps to 0, double and double accounting to 2, and everything else (single and
        // single accounting) to 1.
        font.underline = f.getUnderline() == HSSFFont.U_NONE ? 0
                : f.getUnderline() == HSSFFont.U_DOUBLE || f.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING ? 2 : 1;
        HSSFColor color = f.getHSSFColor(book);
        // A colour is kept only when the font names one other than the normal or automatic colour
        // and the book can resolve it; otherwise the font's colour stays unset. An unresolvable
        // colour is treated as black.
        if (f.getColor() != HSSFFont.COLOR_NORMAL && color != null && color.getIndex() != HSSFColor.HSSFColorPredefined.AUTOMATIC.getIndex()) {
            font.color = new XPOIColor(argb(color, 0xFF000000));
        }
        return font;
    }

    private static int argb(HSSFColor color, int fallback) {
        if (color == null) {
            return fallback;
        }
        short[] rgb = color.getTriplet();
        // Always opaque; the triplet's red, green and blue fill the lower three bytes. Example:
        // (255, 128, 0) gives 0xFFFF8000.
        return 0xFF000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2];
    }

    private static int borders(HSSFCellStyle s) {
        XPOICellBorders b = new XPOICellBorders();
        b.top = edge(new XPOITopBorder(), s.getBorderTop());
        b.bottom = edge(new XPOIBottomBorder(), s.getBorderBottom());
        b.left = edge(new XPOILeftBorder(), s.getBorderLeft());
        b.right = edge(new XPOIRightBorder(), s.getBorderRight());
        // 0 stands for "no borders". Any style with at least one edge adds a new entry and returns
        // its index, so there is no sharing with earlier entries; the style cache limits this to
        // once per HSSF style.
        if (b.top == null && b.bottom == null && b.left == null && b.right == null) {
            return 0;
        }
        XPOIBordersContainer.add(b);
        return XPOIBordersContainer.getCount() - 1;
    }

    /** An edge of a line style (MEDIUM_DASHED is "mediumDashed"), null for none. */
    private static <T extends XPOILeftBorder> T edge(T edge, BorderStyle style) {
        if (style == null || style == BorderStyle.NONE) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        // Example: DASH_DOT_DOT becomes "dash", "dot", "dot", then "dashDotDot". XlsWriter.border
        // turns that back into DASH_DOT_DOT.
        for (String word : style.name().toLowerCase(Locale.ROOT).split("_")) {
            name.append(name.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        edge.style = name.toString();
        return edge;
    }
}
