/*
 * Writes a workbook in one of three forms, chosen by the output name's suffix: CSV text of the
 * first sheet, a binary workbook through XlsWriter, or a zipped SpreadsheetML package. For the
 * package, a private instance shares two pieces of state across its methods. One is a
 * shared-string table that cellXml fills while each sheet is rendered; the other is a map of part
 * names to content types. writeXlsx writes every zip entry as soon as its content is ready: each
 * sheet's drawing, tables and sheet part, then the workbook and its relationships, styles and
 * shared strings, then carried parts. The content types come last because they list every
 * registered part.
 */
package unnamed;

import org.apache.poi.xssf.usermodel.XPOITableData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a workbook: as comma-separated text (.csv, the first sheet's values), as a binary Excel
 * workbook (.xls, through XlsWriter) or as an Office Open XML spreadsheet (.xlsx) with its styles,
 * tables, drawings and the parts it carries.
 */
public final class WorkbookWriter {

    private static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
    private static final String PKG_REL = "http://schemas.openxmlformats.org/package/2006/relationships";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    /**
     * Prefix shared by the content types below; each use appends the part-specific suffix.
     */
    private static final String TYPE = "application/vnd.openxmlformats-officedocument.";

    private final Workbook workbook;
    private final ZipOutputStream zip;
    /**
     * Shared strings in index order, paired with the map below. They are filled only while sheets
     * are rendered, so the shared-strings part has to be written after every sheet.
     */
    private final List<String> sharedStrings = new ArrayList<>();
    private final Map<String, Integer> stringIndex = new LinkedHashMap<>();
    /**
     * Part name to content type, kept in insertion order for the Override list; a later put for
     * the same name replaces the earlier type.
     */
    private final Map<String, String> overrides = new LinkedHashMap<>();

    private WorkbookWriter(Workbook workbook, ZipOutputStream zip) {
        this.workbook = workbook;
        this.zip = zip;
    }

    /**
     * The suffix test ignores case, and any name that is neither .csv nor .xls, including one with
     * no suffix, produces the zip package. finish completes the zip without closing out, so the
     * caller still owns the stream.
     */
    public static void write(Workbook workbook, OutputStream out, String name) throws IOException {
        if (name.toLowerCase(Locale.ROOT).endsWith(".csv")) {
            writeCsv(workbook.getSheet(0), out);
        } else if (name.toLowerCase(Locale.ROOT).endsWith(".xls")) {
            XlsWriter.write(workbook, out);
        } else {
            ZipOutputStream zip = new ZipOutputStream(out);
            new WorkbookWriter(workbook, zip).writeXlsx();
            zip.finish();
        }
    }

    /**
     * Writes the full rectangle from row 0 and column 0 to the last row and column that hold a
     * cell, with absent cells as empty fields. On an empty sheet both bounds are -1, so nothing
     * but the flush happens. The writer is flushed, not closed, which leaves out open for the
     * caller.
     */
    private static void writeCsv(Worksheet sheet, OutputStream out) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        int lastColumn = sheet.getLastColumn();
        for (int r = 0; r <= sheet.getLastRow(); r++) {
            for (int c = 0; c <= lastColumn; c++) {
                if (c > 0) {
                    w.write(',');
                }
                CellValue cell = sheet.getCell(r, c);
                String text = cell == null ? "" : FormulaEngine.text(cell.value);
                // Fields holding a comma, quote or line break are quoted with inner quotes
                // doubled, so a"b,c becomes "a""b,c".
                if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
                    text = "\"" + text.replace("\"", "\"\"") + "\"";
                }
                w.write(text);
            }
            w.write("\r\n");
        }
        w.flush();
    }

    /**
     * Sheet i is given part sheet(i+1).xml and relationship id rId(i+1), so the styles and
     * shared-strings ids added after the loop start at rId(n+1) and cannot clash with a sheet's
     * id.
     */
    private void writeXlsx() throws IOException {
        StringBuilder book = new StringBuilder(XML_HEAD).append("<workbook xmlns=\"").append(MAIN)
                .append("\" xmlns:r=\"").append(REL).append("\"><sheets>");
        StringBuilder bookRels = new StringBuilder(XML_HEAD).append("<Relationships xmlns=\"").append(PKG_REL).append("\">");
        int tableCount = 0;
        // Drawing and table counters run across all sheets, which keeps their part names unique in
        // the package.
        int drawingCount = 0;
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            Worksheet sheet = workbook.getSheet(i);
            String part = "xl/worksheets/sheet" + (i + 1) + ".xml";
            book.append("<sheet name=\"").append(XmlEscaper.escape(sheet.name)).append("\" sheetId=\"").append(i + 1)
                    .append("\" r:id=\"rId").append(i + 1).append("\"/>");
            bookRels.append(relation("rId" + (i + 1), "worksheet", "worksheets/sheet" + (i + 1) + ".xml"));
            overrides.put(part, TYPE + "spreadsheetml.worksheet+xml");
            StringBuilder sheetRels = new StringBuilder();
            String drawingId = null;
            if (DrawingPartWriter.hasDrawings(sheet)) {
                drawingCount++;
                String drawingPart = "xl/drawings/drawing" + drawingCount + ".xml";
                // A fixed id works because each sheet gets at most one drawing part and the id
                // only has to be unique within that sheet's own relationships.
                drawingId = "rIdDrawing";
                sheetRels.append(relation(drawingId, "drawing", "../drawings/drawing" + drawingCount + ".xml"));
                put(drawingPart, out -> new DrawingPartWriter(workbook).writeTo(sheet, out));
                overrides.put(drawingPart, TYPE + "drawing+xml");
                StringBuilder drawingRels = new StringBuilder(XML_HEAD).append("<Relationships xmlns=\"").append(PKG_REL)
                        .append("\">");
                // Drawing relationship targets are stored as part names, so a leading slash turns
                // each one into an absolute package path, and relationType picks the type from
                // that path.
                for (Map.Entry<String, String> e : sheet.drawingRelations.entrySet()) {
                    drawingRels.append("<Relationship Id=\"").append(e.getKey()).append("\" Type=\"").append(REL)
                            .append('/').append(relationType(e.getValue())).append("\" Target=\"/")
                            .append(XmlEscaper.escape(e.getValue())).append("\"/>");
                }
                put("xl/drawings/_rels/drawing" + drawingCount + ".xml.rels",
                        drawingRels.append("</Relationships>").toString());
            }
            List<String> tableIds = new ArrayList<>();
            for (Map.Entry<String, XPOITableData> e : sheet.tables.entrySet()) {
                tableCount++;
                String tablePart = "xl/tables/table" + tableCount + ".xml";
                String id = "rIdTable" + tableCount;
                tableIds.add(id);
                sheetRels.append(relation(id, "table", "../tables/table" + tableCount + ".xml"));
                // The lambda runs inside put, before the loop advances, so it sees this
                // iteration's table name.
                put(tablePart, out -> new TableWriter(workbook, e.getKey()).writeTo(sheet, out));
                overrides.put(tablePart, TYPE + "spreadsheetml.table+xml");
            }
            // Rendering the sheet registers its strings in the shared-string table, and this step
            // follows the sheet's drawing and table parts that it refers to.
            put(part, sheetXml(sheet, drawingId, tableIds));
            // A sheet with neither a drawing nor a table gets no relationships part.
            if (sheetRels.length() > 0) {
                put("xl/worksheets/_rels/sheet" + (i + 1) + ".xml.rels", XML_HEAD + "<Relationships xmlns=\"" + PKG_REL
                        + "\">" + sheetRels + "</Relationships>");
            }
        }
        book.append("</sheets></workbook>");
        put("xl/workbook.xml", book.toString());
        overrides.put("xl/workbook.xml", TYPE + "spreadsheetml.sheet.main+xml");
        int n = workbook.getSheetCount();
        bookRels.append(relation("rId" + (n + 1), "styles", "styles.xml"));
        bookRels.append(relation("rId" + (n + 2), "sharedStrings", "sharedStrings.xml"));
        put("xl/_rels/workbook.xml.rels", bookRels.append("</Relationships>").toString());
        put("xl/styles.xml", out -> new StyleSheetWriter(workbook).writeTo(null, out));
        overrides.put("xl/styles.xml", TYPE + "spreadsheetml.styles+xml");
        // Both count and uniqueCount are set to the number of distinct strings collected.
        StringBuilder strings = new StringBuilder(XML_HEAD).append("<sst xmlns=\"").append(MAIN).append("\" count=\"")
                .append(sharedStrings.size()).append("\" uniqueCount=\"").append(sharedStrings.size()).append("\">");
        for (String s : sharedStrings) {
            strings.append("<si><t xml:space=\"preserve\">").append(XmlEscaper.escape(s)).append("</t></si>");
        }
        put("xl/sharedStrings.xml", strings.append("</sst>").toString());
        overrides.put("xl/sharedStrings.xml", TYPE + "spreadsheetml.sharedStrings+xml");
        // Carried parts are copied byte for byte. A carried name equal to a part written above
        // makes ZipOutputStream throw a ZipException for the duplicate entry.
        for (Map.Entry<String, byte[]> e : workbook.carriedParts.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        // A carried type replaces a generated type for the same part name.
        overrides.putAll(workbook.carriedTypes);
        if (!workbook.carriedParts.containsKey("_rels/.rels")) {
            put("_rels/.rels", XML_HEAD + "<Relationships xmlns=\"" + PKG_REL + "\"><Relationship Id=\"rId1\" Type=\""
                    + REL + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
        }
        // Defaults cover relationship, XML and common image extensions; every other part that
        // needs a specific type is given one through an Override.
        StringBuilder types = new StringBuilder(XML_HEAD).append("<Types xmlns=\"http://schemas.openxmlformats.org/package/")
                .append("2006/content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-")
                .append("package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/>")
                .append("<Default Extension=\"png\" ContentType=\"image/png\"/><Default Extension=\"jpeg\" ")
                .append("ContentType=\"image/jpeg\"/><Default Extension=\"jpg\" ContentType=\"image/jpeg\"/>")
                .append("<Default Extension=\"gif\" ContentType=\"image/gif\"/>");
        for (Map.Entry<String, String> e : overrides.entrySet()) {
            types.append("<Override PartName=\"/").append(e.getKey()).append("\" ContentType=\"").append(e.getValue())
                    .append("\"/>");
        }
        put("[Content_Types].xml", types.append("</Types>").toString());
    }

    /**
     * The target is written as given, so callers pass paths relative to the source part's folder
     * or already-safe names.
     */
    private static String relation(String id, String type, String target) {
        return "<Relationship Id=\"" + id + "\" Type=\"" + REL + "/" + type + "\" Target=\"" + target + "\"/>";
    }

    /**
     * Only chart and diagram paths get their own types; media paths and all other targets fall
     * back to image, so xl/charts/chart1.xml gives chart and xl/media/a.png gives image.
     */
    private static String relationType(String target) {
        return target.contains("/charts/") ? "chart" : target.contains("/media/") ? "image"
                : target.contains("/diagrams/") ? "diagramData" : "image";
    }

    /**
     * Children are appended in the sequence the SpreadsheetML worksheet schema fixes: format,
     * columns, data, merges, drawing, tables.
     */
    private String sheetXml(Worksheet sheet, String drawingId, List<String> tableIds) {
        StringBuilder xml = new StringBuilder(XML_HEAD).append("<worksheet xmlns=\"").append(MAIN).append("\" xmlns:r=\"")
                .append(REL).append("\"><sheetFormatPr defaultRowHeight=\"").append(CellFormatter.general(sheet.defaultRowHeight))
                .append("\"/>");
        if (!sheet.columnWidths.isEmpty() || !sheet.hiddenColumns.isEmpty()) {
            xml.append("<cols>");
            // A column is listed if it has a custom width, is hidden, or both; a hidden column
            // without a width uses the sheet default.
            java.util.TreeSet<Integer> columns = new java.util.TreeSet<>(sheet.columnWidths.keySet());
            columns.addAll(sheet.hiddenColumns);
            for (int c : columns) {
                // Converts pixels to character widths, floored at zero and rounded to two places:
                // the default 64 px gives 59 / 7 = 8.428…, which is written as 8.43.
                double width = Math.max(0, (sheet.getColumnWidth(c) - 5) / 7.0);
                xml.append("<col min=\"").append(c + 1).append("\" max=\"").append(c + 1).append("\" width=\"")
                        .append(CellFormatter.general(Math.round(width * 100) / 100.0)).append("\" customWidth=\"1\"")
                        .append(sheet.hiddenColumns.contains(c) ? " hidden=\"1\"" : "").append("/>");
            }
            xml.append("</cols>");
        }
        xml.append("<sheetData>");
        // Joining in hidden rows gives a hidden row that has no stored SheetRow an empty row
        // element, so its hidden flag is kept.
        java.util.TreeSet<Integer> rows = new java.util.TreeSet<>(sheet.rows.keySet());
        rows.addAll(sheet.hiddenRows);
        for (int r : rows) {
            SheetRow row = sheet.rows.get(r);
            xml.append("<row r=\"").append(r + 1).append('"');
            // A negative height marks a row without a custom height, as getRowHeight in Worksheet
            // also treats it.
            if (row != null && row.height >= 0) {
                xml.append(" ht=\"").append(CellFormatter.general(row.height)).append("\" customHeight=\"1\"");
            }
            if (sheet.hiddenRows.contains(r)) {
                xml.append(" hidden=\"1\"");
            }
            xml.append('>');
            if (row != null) {
                for (CellValue cell : row.getCells()) {
                    cellXml(xml, cell);
                }
            }
            xml.append("</row>");
        }
        xml.append("</sheetData>");
        if (!sheet.merges.isEmpty()) {
            xml.append("<mergeCells count=\"").append(sheet.merges.size()).append("\">");
            for (CellRange m : sheet.merges) {
                // A range whose text has no colon, that is a single cell, is written as that cell
                // twice, such as A1:A1.
                xml.append("<mergeCell ref=\"").append(m.toString().contains(":") ? m.toString() : m + ":" + m).append("\"/>");
            }
            xml.append("</mergeCells>");
        }
        if (drawingId != null) {
            xml.append("<drawing r:id=\"").append(drawingId).append("\"/>");
        }
        if (!tableIds.isEmpty()) {
            xml.append("<tableParts count=\"").append(tableIds.size()).append("\">");
            for (String id : tableIds) {
                xml.append("<tablePart r:id=\"").append(id).append("\"/>");
            }
            xml.append("</tableParts>");
        }
        return xml.append("</worksheet>").toString();
    }

    /**
     * The t attribute is b for booleans, e for errors, str for a string result of a formula and s
     * for a shared-string index. Numbers and other values have none, and style 0 is left out.
     */
    private void cellXml(StringBuilder xml, CellValue cell) {
        xml.append("<c r=\"").append(CellReferenceParser.toReference(cell.row, cell.column)).append('"');
        if (cell.style != 0) {
            xml.append(" s=\"").append(cell.style).append('"');
        }
        Object v = cell.value;
        String type = v instanceof Boolean ? "b" : v instanceof FormulaEngine.ErrorValue ? "e"
                : v instanceof String ? (cell.formula != null ? "str" : "s") : null;
        if (type != null) {
            xml.append(" t=\"").append(type).append('"');
        }
        xml.append('>');
        if (cell.formula != null) {
            xml.append("<f>").append(XmlEscaper.escape(cell.formula)).append("</f>");
        }
        if (v != null) {
            String text = "s".equals(type) ? String.valueOf(stringIndex((String) v))
                    : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v instanceof Double ? Double.toString((Double) v)
                    : v.toString();
            // Whole numbers below 1e15 in magnitude lose the trailing ".0", so 3.0 is written as
            // 3; 1e15 keeps Double.toString's text, 1.0E15.
            if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
                text = Long.toString((long) (double) (Double) v);
            }
            xml.append("<v>").append(XmlEscaper.escape(text)).append("</v>");
        }
        xml.append("</c>");
    }

    /**
     * The first occurrence of a string takes the next free index and later ones reuse it, so "a",
     * "b", "a" give 0, 1, 0.
     */
    private int stringIndex(String s) {
        Integer i = stringIndex.get(s);
        if (i == null) {
            i = sharedStrings.size();
            sharedStrings.add(s);
            stringIndex.put(s, i);
        }
        return i;
    }

    private interface PartContent {
        void write(OutputStream out) throws IOException;
    }

    /**
     * The whole part is buffered before its entry is opened, so if content.write throws, no
     * half-written entry is left in the zip.
     */
    private void put(String name, PartContent content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        content.write(bytes);
        put(name, bytes.toByteArray());
    }

    private void put(String name, String text) throws IOException {
        put(name, text.getBytes(StandardCharsets.UTF_8));
    }

    private void put(String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
