/*
 * Builds an HSSF workbook from the model and writes it to a stream. write creates every sheet by
 * name first, then fills each sheet with writeSheet: column widths, hidden columns, rows, cells
 * and merges. writeCell sets style, formula and value in that order. style() and font() turn model
 * format and font ids into HSSF objects and cache them by id, so cells that share a format share
 * one HSSF style. The book is closed once it has been written, or when writing fails.
 */
package unnamed;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOILeftBorder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Writes the model as a binary Excel workbook (.xls) through Apache POI's HSSF: what XlsReader
 * reads. Colours go to the nearest colour of the file's palette; a formula POI cannot parse is
 * written as its last result; pictures and charts are not written.
 */
final class XlsWriter {

    /**
     * Owned by this writer; write's try-with-resources closes it.
     */
    private final HSSFWorkbook book = new HSSFWorkbook();
    /**
     * Model format index to its HSSF style, filled by style().
     */
    private final Map<Integer, HSSFCellStyle> styles = new HashMap<>();
    /**
     * Model font id to its HSSF font, filled by font().
     */
    private final Map<Integer, HSSFFont> fonts = new HashMap<>();

    private XlsWriter() {
    }

    static void write(Workbook workbook, OutputStream out) throws IOException {
        XlsWriter writer = new XlsWriter();
        try (HSSFWorkbook book = writer.book) {
            // every sheet first, so that formulas can name the later ones
            for (Worksheet ws : workbook.getSheets()) {
                book.createSheet(ws.name);
            }
            for (int s = 0; s < workbook.getSheetCount(); s++) {
                // Sheets were created in the model's order, so index s matches on both sides.
                writer.writeSheet(workbook.getSheet(s), book.getSheetAt(s));
            }
            book.write(out);
        }
    }

    private void writeSheet(Worksheet ws, HSSFSheet sheet) {
        sheet.setDefaultRowHeightInPoints((float) ws.defaultRowHeight);
        for (Map.Entry<Integer, Integer> e : ws.columnWidths.entrySet()) {
            // This undoes XlsReader's width rule: pixels to 1/256 of a character, clamped to 0
            // through 255 characters. Example: 75 gives (75 - 5) / 7 * 256 = 2560. Anything below
            // 5 gives 0.
            sheet.setColumnWidth(e.getKey(), (int) Math.max(0, Math.min(255 * 256, Math.round((e.getValue() - 5) / 7.0 * 256))));
        }
        for (int c : ws.hiddenColumns) {
            sheet.setColumnHidden(c, true);
        }
        // The TreeSet creates rows in ascending order and includes hidden rows that hold no data,
        // so those rows can still be hidden.
        TreeSet<Integer> rows = new TreeSet<>(ws.rows.keySet());
        rows.addAll(ws.hiddenRows);
        for (int r : rows) {
            HSSFRow row = sheet.createRow(r);
            SheetRow source = ws.rows.get(r);
            if (ws.hiddenRows.contains(r)) {
                row.setZeroHeight(true);
            }
            if (source == null) {
                continue;
            }
            // A negative height leaves the row at the sheet's default height.
            if (source.height >= 0) {
                row.setHeightInPoints((float) source.height);
            }
            for (CellValue value : source.getCells()) {
                writeCell(row.createCell(value.column), value);
            }
        }
        for (CellRange m : ws.merges) {
            // A one-cell range is skipped; there is nothing to merge.
            if (!m.isSingleCell()) {
                sheet.addMergedRegion(new CellRangeAddress(m.top, m.bottom, m.left, m.right));
            }
        }
    }

    private void writeCell(HSSFCell cell, CellValue value) {
        if (value.style != 0) {
            cell.setCellStyle(style(value.style));
        }
        // The formula is set before the value, so the value below becomes its cached result. When
        // POI rejects the formula text, the cell keeps only that value.
        if (value.formula != null) {
            try {
                cell.setCellFormula(value.formula);
            } catch (RuntimeException e) {
                // not a formula POI can read: its last result stands
            }
        }
        Object v = value.value;
        // Numbers and booleans are written with their own type. Any other non-null value, strings
        // included, is written as its text.
        if (v instanceof Double) {
            cell.setCellValue((Double) v);
        } else if (v instanceof Boolean) {
            cell.setCellValue((Boolean) v);
        } else if (v instanceof FormulaEngine.ErrorValue) {
            try {
                // forString throws for error text it does not know; that text is then written as a
                // plain string.
                cell.setCellErrorValue(FormulaError.forString(v.toString()));
            } catch (IllegalArgumentException e) {
                cell.setCellValue(v.toString());
            }
        } else if (v != null) {
            cell.setCellValue(v.toString());
        }
    }

    private HSSFCellStyle style(int index) {
        HSSFCellStyle s = styles.get(index);
        if (s != null) {
            return s;
        }
        s = book.createCellStyle();
        CellFormat f = XPOICellFormatsContainer.get(index);
        s.setFont(font(f.fontId, f.getFont()));
        // getFormat returns the index of the format code, adding the code to the book when it is
        // new.
        s.setDataFormat(book.createDataFormat().getFormat(NumberFormats.getCode(f.numberFormatId)));
        int fill = new CellStyle(index).getFillColor();
        // A fill colour of 0 is treated as no fill, and HSSF's default is left in place.
        if (fill != 0) {
            s.setFillForegroundColor(color(fill));
            s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        // Border entry 0 means "no borders", as XlsReader stores it; an id outside the table is
        // ignored.
        if (f.borderId > 0 && f.borderId < XPOIBordersContainer.getCount()) {
            XPOICellBorders b = XPOIBordersContainer.get(f.borderId);
            s.setBorderTop(border(b.top));
            s.setBorderBottom(border(b.bottom));
            s.setBorderLeft(border(b.left));
            s.setBorderRight(border(b.right));
        }
        // The value is POI's enum ordinal, as XlsReader stored it. A value outside the range, such
        // as a negative one, leaves HSSF's default.
        if (f.horizontal >= 0 && f.horizontal < HorizontalAlignment.values().length) {
            s.setAlignment(HorizontalAlignment.values()[f.horizontal]);
        }
        if (f.vertical >= 0 && f.vertical < VerticalAlignment.values().length) {
            s.setVerticalAlignment(VerticalAlignment.values()[f.vertical]);
        }
        s.setWrapText(f.wrapText);
        s.setIndention((short) f.indent);
        styles.put(index, s);
        return s;
    }

    private HSSFFont font(int id, XPOIFont source) {
        HSSFFont font = fonts.get(id);
        if (font == null) {
            font = book.createFont();
            if (source.name != null) {
                font.setFontName(source.name);
            }
            if (source.size > 0) {
                // Points become twentieths of a point, for example 11 pt gives 220. A size of 0 or
                // below keeps HSSF's default height.
                font.setFontHeight((short) Math.round(source.size * 20));
            }
            font.setBold(source.bold);
            font.setItalic(source.italic);
            font.setStrikeout(source.strike);
            // 2 maps to double and any other non-zero value to single, so accounting underlines
            // read by XlsReader come back as plain ones.
            font.setUnderline(source.underline == 0 ? HSSFFont.U_NONE : source.underline == 2 ? HSSFFont.U_DOUBLE
                    : HSSFFont.U_SINGLE);
            if (source.color != null) {
                font.setColor(color(source.color.toArgb()));
            }
            fonts.put(id, font);
        }
        return font;
    }

    /** The palette colour nearest to an ARGB value. */
    private short color(int argb) {
        HSSFPalette palette = book.getCustomPalette();
        // The alpha byte is dropped. Example: 0xFF336699 gives red 0x33, green 0x66 and blue 0x99,
        // which are matched against the palette's entries.
        return palette.findSimilarColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF).getIndex();
    }

    /** The line style of an edge ("mediumDashed" is MEDIUM_DASHED); NONE for none or an unknown one. */
    private static BorderStyle border(XPOILeftBorder edge) {
        if (edge == null || edge.style == null) {
            return BorderStyle.NONE;
        }
        try {
            // An underscore goes before each capital, then the whole name is upper-cased:
            // "mediumDashed" becomes "medium_Dashed", then MEDIUM_DASHED. A name that matches no
            // constant falls to the catch.
            return BorderStyle.valueOf(edge.style.replaceAll("([A-Z])", "_$1").toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BorderStyle.NONE;
        }
    }
}
