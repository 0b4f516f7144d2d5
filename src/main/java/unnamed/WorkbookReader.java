/*
 * Reads a workbook from a stream, choosing the format by the file name's ending: comma-separated
 * text, a zipped XML package read part by part, or a binary workbook handed to XlsReader. For a
 * package, every zip entry is first buffered into the parts map by name, because the parts must
 * then be reached in a fixed order: content types, the package and workbook relationships, shared
 * strings and styles, and only then the workbook element and each sheet, whose cells index those
 * strings and styles. Fonts, fills, borders, cell formats, number formats and indexed colors live
 * in static containers, which resetStyles and readStyles clear and refill, so each read replaces
 * the styles of whatever workbook was open. Parts the model does not hold are copied as bytes into
 * the workbook's carried maps. Both readers finish by computing formulas: every one for text, only
 * those saved without a result for a package.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.util.Xml;

import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOIBottomBorder;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.apache.poi.xssf.usermodel.XPOICellFormatsContainer;
import org.apache.poi.xssf.usermodel.XPOIColor;
import org.apache.poi.xssf.usermodel.XPOIFill;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;
import org.apache.poi.xssf.usermodel.XPOIGradientFill;
import org.apache.poi.xssf.usermodel.XPOIIndexedColors;
import org.apache.poi.xssf.usermodel.XPOILeftBorder;
import org.apache.poi.xssf.usermodel.XPOIPatternFill;
import org.apache.poi.xssf.usermodel.XPOIRightBorder;
import org.apache.poi.xssf.usermodel.XPOITopBorder;
import org.apache.poi.xssf.usermodel.XPOIVertAlign;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xssf.usermodel.XPOITableData;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a workbook: an Office Open XML spreadsheet (.xlsx, a zip of XML parts), comma-separated
 * text (.csv) or a binary Excel workbook (.xls, through XlsReader). The styles go to the open workbook's style tables.
 */
public final class WorkbookReader {

    /**
     * Namespace of the relationship id attribute on drawing elements; with namespace processing
     * on, that attribute is found by this namespace, not by its prefix.
     */
    private static final String RELATIONSHIPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    /**
     * Every zip entry's bytes by entry name, filled once at the start of readXlsx; later lookups
     * use these names, so relationship targets must be resolved into the same form.
     */
    private final Map<String, byte[]> parts = new HashMap<>();
    /**
     * Shared strings in the order of their si elements; a cell of type "s" stores its position in
     * this list.
     */
    private final List<String> sharedStrings = new ArrayList<>();
    /**
     * Content types from Override entries, keyed by part name without the leading slash so the
     * keys match zip entry names.
     */
    private final Map<String, String> contentTypes = new HashMap<>();

    /**
     * Instances come only from read, one per package, since the fields hold the state of a single
     * package.
     */
    private WorkbookReader() {
    }

    /** Reads a workbook of the given file name's type; throws IOException when it cannot be read. */
    public static Workbook read(InputStream in, String name) throws IOException {
        // A null name becomes empty and so matches no ending, ending in the IOException;
        // Locale.ROOT keeps lowercasing independent of the device locale.
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        // Files ending in .txt are parsed with the same separator detection as .csv.
        if (lower.endsWith(".csv") || lower.endsWith(".txt")) {
            return readCsv(in);
        }
        if (lower.endsWith(".xlsx") || lower.endsWith(".xlsm")) {
            return new WorkbookReader().readXlsx(in);
        }
        // This check comes after the .xlsx one, though ".xlsx" does not end with ".xls" anyway, so
        // the two never compete.
        if (lower.endsWith(".xls")) {
            return XlsReader.read(in);
        }
        throw new IOException("Unsupported workbook type: " + name);
    }

    /** An empty workbook with one sheet and the default styles. */
    public static Workbook createEmpty() {
        // Styles are static, so they are reset before the workbook exists; otherwise a new
        // workbook would show the fonts and formats of the file read before.
        resetStyles();
        Workbook workbook = new Workbook();
        workbook.getSheets().add(new Worksheet("Sheet1"));
        return workbook;
    }

    /**
     * Puts one entry at index 0 of each style table, so style index 0 of any cell resolves to
     * something.
     */
    private static void resetStyles() {
        XPOIFontsContainer.clear();
        XPOIFont font = new XPOIFont();
        font.size = 11;
        font.name = "Calibri";
        font.family = 2;
        XPOIFontsContainer.add(font);
        // The two fills are the pair spreadsheet programs reserve at indices 0 and 1: none, then
        // gray125.
        FillsContainer.getFills().clear();
        XPOIFill none = new XPOIFill();
        none.patternFill = new XPOIPatternFill();
        none.patternFill.patternType = "none";
        XPOIFill gray = new XPOIFill();
        gray.patternFill = new XPOIPatternFill();
        gray.patternFill.patternType = "gray125";
        FillsContainer.getFills().add(none);
        FillsContainer.getFills().add(gray);
        XPOIBordersContainer.clear();
        XPOIBordersContainer.add(new XPOICellBorders());
        XPOICellFormatsContainer.clear();
        XPOICellFormatsContainer.add(new CellFormat());
        // Custom number formats are dropped and the indexed color palette goes back from any
        // custom one readStyles set.
        NumberFormats.clear();
        XPOIIndexedColors.reset();
    }

    // ---- CSV

    private static Workbook readCsv(InputStream in) throws IOException {
        // Starts from createEmpty, so the text lands in the single default sheet with the default
        // styles.
        Workbook workbook = createEmpty();
        Worksheet sheet = workbook.getSheet(0);
        // The bytes are decoded as UTF-8 whatever encoding the file uses.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        StringBuilder all = new StringBuilder();
        char[] buffer = new char[8192];
        // The whole text is read into memory first, because the separator is chosen from the first
        // line before any field is split.
        for (int n; (n = reader.read(buffer)) > 0; ) {
            all.append(buffer, 0, n);
        }
        String text = all.toString();
        // A leading byte order mark is dropped, or the first field would begin with an invisible
        // character.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        // Semicolons win only when the first line has strictly more of them than commas: "a;b;c,d"
        // gives 2 to 1 and picks ';', a line with neither or a tie picks ','. Separators inside
        // quotes on that line are counted too.
        String firstLine = text.split("\n", 2)[0];
        char separator = count(firstLine, ';') > count(firstLine, ',') ? ';' : ',';
        int row = 0;
        int column = 0;
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        // The loop runs one step past the end with a made-up '\n', so the last field is stored
        // even when the text has no final line break.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (quoted) {
                // Inside quotes a doubled quote stands for one quote and i++ skips its second
                // half; separators and line breaks inside quotes stay in the field.
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                // A quote opens quoted mode wherever it appears in a field, and wasQuoted then
                // keeps the whole field as text.
                quoted = true;
                wasQuoted = true;
            } else if (c == separator || c == '\n') {
                String value = field.toString();
                // A trailing \r is dropped only when it is the character just before the
                // terminator, which handles CRLF line ends; a \r inside quotes followed by the
                // closing quote has '"' before the terminator and is kept. For an empty value
                // endsWith fails first, so charAt(i - 1) is never reached at i = 0.
                if (value.endsWith("\r") && text.charAt(i - 1) == '\r') {
                    value = value.substring(0, value.length() - 1);
                }
                // An empty field creates no cell but still moves the column on, so "a,,b" puts b
                // in the third column.
                if (!value.isEmpty()) {
                    CellValue cell = sheet.getOrCreateCell(row, column);
                    // Quoted fields are stored verbatim as strings; unquoted ones go through
                    // setInput instead of being forced to text.
                    if (wasQuoted) {
                        cell.value = value;
                        cell.type = CellValue.STRING;
                    } else {
                        cell.setInput(value);
                    }
                }
                field.setLength(0);
                wasQuoted = false;
                if (c == '\n') {
                    // An empty first field at the real last character or the made-up end ends the
                    // loop, so a final line break does not start another row.
                    if (i >= text.length() - 1 && column == 0 && value.isEmpty()) {
                        break;
                    }
                    row++;
                    column = 0;
                } else {
                    column++;
                }
            } else {
                field.append(c);
            }
        }
        // Computes every formula cell that setInput produced, leaving the changed ones in the
        // calculation state's pendingCells.
        workbook.recalculate();
        return workbook;
    }

    /**
     * Counts occurrences of one character; used only for choosing the separator.
     */
    private static int count(String s, char c) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            n += s.charAt(i) == c ? 1 : 0;
        }
        return n;
    }

    // ---- XLSX

    private Workbook readXlsx(InputStream in) throws IOException {
        // A zip stream can only be read forward, so each entry is copied whole into parts before
        // any XML is parsed.
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of each entry; a later entry with the same name replaces
            // an earlier one.
            for (int n; (n = zip.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            parts.put(entry.getName(), out.toByteArray());
        }
        // The package is rejected before resetStyles runs, so a package that is not a spreadsheet
        // leaves the open workbook's styles untouched.
        if (!parts.containsKey("xl/workbook.xml")) {
            throw new IOException("Not a spreadsheet package");
        }
        resetStyles();
        try {
            Workbook workbook = new Workbook();
            // Content types are read first because carry looks each carried part's type up in
            // them.
            readContentTypes(workbook);
            // the package's own parts (document properties, thumbnail) and its relationships go back as read
            for (String target : readRelations("_rels/.rels", "").values()) {
                if (!target.equals("xl/workbook.xml")) {
                    carry(workbook, target);
                }
            }
            // The package relationships part itself is copied so it can be written back as read.
            carry(workbook, "_rels/.rels");
            // Targets here are relative to "xl/": "worksheets/sheet1.xml" becomes
            // "xl/worksheets/sheet1.xml", the zip entry name.
            Map<String, String> relations = readRelations("xl/_rels/workbook.xml.rels", "xl/");
            for (Map.Entry<String, String> e : relations.entrySet()) {
                // Shared strings and styles are found by the ending of their target and read
                // before any sheet, whose cells refer to both.
                if (e.getValue().endsWith("sharedStrings.xml")) {
                    readSharedStrings(e.getValue());
                } else if (e.getValue().endsWith("styles.xml")) {
                    readStyles(e.getValue(), workbook);
                }
            }
            // Skips the prolog events up to the first start tag, where the parser then stands.
            XmlPullParser p = parser("xl/workbook.xml");
            WorkbookElementHandler handler = new WorkbookElementHandler(workbook);
            while (p.next() != XmlPullParser.START_TAG) {
                // up to the root element
            }
            // The root's namespace and local name must equal the handler's tag name, or the part
            // is not taken as a workbook.
            if (!handler.getTagName().equals(QName.of(p.getNamespace(), p.getName()))) {
                throw new IOException("No workbook element");
            }
            // The handler builds the root element from the parser and readChildren fills its
            // subtree up to the root's end tag.
            readChildren(p, handler.parseElement(p, null));
            // children returns an empty list for a null element, so without a workbook element
            // there are no sheets and the IOException below follows.
            for (XPOIStubObject sheets : children(workbook.getWorkbookElement(), "sheets")) {
                for (XPOIStubObject s : children(sheets, "sheet")) {
                    // Sheets are added in the order of their sheet elements; a sheet whose
                    // relationship or part cannot be found is still added, empty, keeping the
                    // order and names.
                    Worksheet sheet = new Worksheet(s.getAttribute("name"));
                    String target = relations.get(s.getAttribute("id"));
                    if (target != null && parts.containsKey(target)) {
                        readSheet(workbook, sheet, target);
                    }
                    workbook.getSheets().add(sheet);
                }
            }
            if (workbook.getSheetCount() == 0) {
                throw new IOException("No sheets");
            }
            // Only formulas saved without a result are computed here; the others keep the result
            // stored in the file.
            workbook.calculateMissing();
            return workbook;
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Damaged spreadsheet: " + e.getMessage(), e);
        }
    }

    /** Reads the elements inside the one the parser stands on into it (text as its "text" attribute). */
    private static void readChildren(XmlPullParser p, XPOIStubObject element) throws XmlPullParserException, IOException {
        // The depth of the element the parser stands on; the loop ends at the end tag of that same
        // depth, or at the end of the document for truncated input.
        int depth = p.getDepth();
        StringBuilder text = new StringBuilder();
        for (int t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == depth) && t != XmlPullParser.END_DOCUMENT;
                t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                // A child is built at its own start tag and the recursive call consumes everything
                // up to its end tag, so this loop continues at the next sibling.
                XPOIStubObject child = new XPOIStubObject(p);
                readChildren(p, child);
                element.addChild(child);
            } else if (t == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        // Text is kept only on elements without children and only if it is not whitespace alone;
        // text split across several events is joined first.
        if (element.getChildCount() == 0 && text.toString().trim().length() > 0) {
            element.setAttribute("text", text.toString());
        }
    }

    /** The child elements of a local name. */
    static List<XPOIStubObject> children(XPOIStubObject element, String name) {
        // Null-safe: a null element or one without children gives an empty list. Matching ignores
        // the namespace and uses only the local name.
        List<XPOIStubObject> list = new ArrayList<>();
        if (element != null && element.getChildren() != null) {
            for (Object o : element.getChildren()) {
                if (name.equals(((XPOIStubObject) o).getLocalName())) {
                    list.add((XPOIStubObject) o);
                }
            }
        }
        return list;
    }

    private void readContentTypes(Workbook workbook) throws XmlPullParserException, IOException {
        // The content types part is optional; without it no carried part gets a type.
        if (!parts.containsKey("[Content_Types].xml")) {
            return;
        }
        XmlPullParser p = parser("[Content_Types].xml");
        for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
            // Only Override entries are read, so a part typed only through a Default entry for its
            // extension gets no entry in carriedTypes.
            if (t == XmlPullParser.START_TAG && p.getName().equals("Override")) {
                String part = p.getAttributeValue(null, "PartName");
                // "/xl/media/image1.png" is stored as "xl/media/image1.png".
                contentTypes.put(part.startsWith("/") ? part.substring(1) : part, p.getAttributeValue(null, "ContentType"));
            }
        }
    }

    /** Keeps a part (and the parts it refers to) to write it back as read. */
    private void carry(Workbook workbook, String part) {
        // Stops on a null name, a target that is not in the package, or a part already carried;
        // the last check also ends cycles of parts referring to each other.
        if (part == null || !parts.containsKey(part) || workbook.carriedParts.containsKey(part)) {
            return;
        }
        workbook.carriedParts.put(part, parts.get(part));
        String type = contentTypes.get(part);
        if (type != null) {
            workbook.carriedTypes.put(part, type);
        }
        // For "xl/drawings/drawing1.xml" the base is "xl/drawings/" and the relationships part is
        // "xl/drawings/_rels/drawing1.xml.rels"; its targets resolve against that base.
        String base = part.substring(0, part.lastIndexOf('/') + 1);
        String rels = base + "_rels" + part.substring(part.lastIndexOf('/')) + ".rels";
        if (parts.containsKey(rels)) {
            // The relationships part is copied directly and each of its targets is carried in
            // turn, so everything reachable from the part goes back with it.
            workbook.carriedParts.put(rels, parts.get(rels));
            try {
                for (String target : readRelations(rels, base).values()) {
                    carry(workbook, target);
                }
            } catch (XmlPullParserException | IOException e) {
                // a part whose relationships cannot be read is carried alone
            }
        }
    }

    private XmlPullParser parser(String part) throws XmlPullParserException {
        // Namespace processing is on so that getName gives local names and getNamespace the URI;
        // callers make sure the part exists, since its bytes are read straight from parts.
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new ByteArrayInputStream(parts.get(part)), "UTF-8");
        return p;
    }

    /** The targets of a part's relationships by id, as part names. */
    private Map<String, String> readRelations(String relsPart, String base) throws XmlPullParserException, IOException {
        // A missing relationships part gives an empty map rather than an error.
        Map<String, String> map = new HashMap<>();
        if (!parts.containsKey(relsPart)) {
            return map;
        }
        XmlPullParser p = parser(relsPart);
        for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
            if (t == XmlPullParser.START_TAG && p.getName().equals("Relationship")) {
                // Every target is resolved against the base, external ones included; a target that
                // names no zip entry simply finds nothing in parts later.
                map.put(p.getAttributeValue(null, "Id"), resolve(base, p.getAttributeValue(null, "Target")));
            }
        }
        return map;
    }

    private static String resolve(String base, String target) {
        // A target starting with '/' is already relative to the package root and only loses the
        // slash.
        if (target.startsWith("/")) {
            return target.substring(1);
        }
        String path = base + target;
        // Each "/../" removes the segment before it: base "xl/worksheets/" with
        // "../drawings/drawing1.xml" gives "xl/worksheets/../drawings/drawing1.xml", and cutting
        // from after "xl/" to past "/../" leaves "xl/drawings/drawing1.xml".
        while (path.contains("/../")) {
            int i = path.indexOf("/../");
            int j = path.lastIndexOf('/', i - 1);
            path = path.substring(0, j + 1) + path.substring(i + 4);
        }
        return path;
    }

    private void readSharedStrings(String part) throws XmlPullParserException, IOException {
        XmlPullParser p = parser(part);
        // Text of the shared string being read; null before the first si, so stray t elements
        // outside one are ignored.
        StringBuilder text = null;
        boolean inPhonetic = false;
        for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                if (p.getName().equals("si")) {
                    text = new StringBuilder();
                } else if (p.getName().equals("rPh")) {
                    // Phonetic runs also contain t elements; this flag keeps their text out of the
                    // string.
                    inPhonetic = true;
                } else if (p.getName().equals("t") && text != null && !inPhonetic) {
                    // All t runs of one si are joined, so rich text becomes its plain text;
                    // nextText consumes the run's end tag as well.
                    text.append(p.nextText());
                }
            } else if (t == XmlPullParser.END_TAG) {
                if (p.getName().equals("si")) {
                    // The string is added at the si end tag, so its list position equals its
                    // shared string index.
                    sharedStrings.add(text.toString());
                } else if (p.getName().equals("rPh")) {
                    inPhonetic = false;
                }
            }
        }
    }

    private void readStyles(String part, Workbook workbook) throws XmlPullParserException, IOException {
        XmlPullParser p = parser(part);
        // Only these four tables are cleared; number formats and indexed colors accumulate onto
        // what resetStyles left.
        XPOIFontsContainer.clear();
        FillsContainer.getFills().clear();
        XPOIBordersContainer.clear();
        XPOICellFormatsContainer.clear();
        String section = "";
        XPOIFont font = null;
        XPOIFill fill = null;
        XPOICellBorders border = null;
        XPOILeftBorder edge = null;
        CellFormat xf = null;
        boolean stop1 = false;
        for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                String n = p.getName();
                // The cellStyles, dxfs and extLst children of the root are handed to the roundtrip
                // store instead of being modeled; only extLst gets the style sheet element as its
                // owner.
                if (p.getDepth() == 2 && (n.equals("cellStyles") || n.equals("dxfs") || n.equals("extLst"))) {
                    workbook.getRoundtripStore().keep(p, n.equals("extLst") ? workbook.getStyleSheet() : null);
                    continue;
                }
                switch (n) {
                    case "numFmt":
                        // A numFmt without numFmtId fails in parseInt, and readXlsx turns that
                        // into an IOException.
                        NumberFormats.getFormats().put(Integer.parseInt(p.getAttributeValue(null, "numFmtId")),
                                p.getAttributeValue(null, "formatCode"));
                        break;
                    case "fonts":
                    case "fills":
                    case "borders":
                    case "cellXfs":
                    case "cellStyleXfs":
                    case "dxfs":
                    case "indexedColors":
                        section = n;
                        // A custom palette replaces the default one; each rgbColor below then
                        // takes the next index, 0, 1, 2 and so on.
                        if (n.equals("indexedColors")) {
                            XPOIIndexedColors.getColors().clear();
                            XPOIIndexedColors.getInstance().custom = true;
                        }
                        break;
                    case "font":
                        // Fonts are built only inside the fonts section, so the font list index is
                        // the id cell formats refer to.
                        if (section.equals("fonts")) {
                            font = new XPOIFont();
                        }
                        break;
                    case "b":
                    case "i":
                    case "strike":
                    case "u":
                    case "sz":
                    case "name":
                    case "family":
                    case "charset":
                    case "scheme":
                    case "vertAlign":
                        if (font != null) {
                            readFontProperty(font, n, p.getAttributeValue(null, "val"));
                        }
                        break;
                    case "color":
                        // A color goes to the innermost open object: the font, else the border
                        // edge, else the gradient's stop; the end tags null these out, which keeps
                        // a color from reaching a finished object.
                        if (font != null) {
                            font.color = color(p);
                        } else if (edge != null) {
                            edge.color = color(p);
                        } else if (fill != null && fill.gradientFill != null) {
                            // stop1 was set by the enclosing stop: position "1" fills stop1, any
                            // other position such as "0" or "0.5" fills stop0.
                            if (stop1) {
                                fill.gradientFill.stop1 = color(p);
                            } else {
                                fill.gradientFill.stop0 = color(p);
                            }
                        }
                        break;
                    case "fill":
                        if (section.equals("fills")) {
                            fill = new XPOIFill();
                        }
                        break;
                    case "patternFill":
                        if (fill != null) {
                            fill.patternFill = new XPOIPatternFill();
                            fill.patternFill.patternType = p.getAttributeValue(null, "patternType");
                        }
                        break;
                    case "fgColor":
                    case "bgColor":
                        if (fill != null && fill.patternFill != null) {
                            if (n.equals("fgColor")) {
                                fill.patternFill.fgColor = color(p);
                            } else {
                                fill.patternFill.bgColor = color(p);
                            }
                        }
                        break;
                    case "gradientFill":
                        if (fill != null) {
                            XPOIGradientFill g = new XPOIGradientFill();
                            g.degree = p.getAttributeValue(null, "degree");
                            g.type = p.getAttributeValue(null, "type");
                            g.top = p.getAttributeValue(null, "top");
                            g.bottom = p.getAttributeValue(null, "bottom");
                            g.left = p.getAttributeValue(null, "left");
                            g.right = p.getAttributeValue(null, "right");
                            fill.gradientFill = g;
                            // A new gradient starts with its first color going to stop0.
                            stop1 = false;
                        }
                        break;
                    case "stop":
                        stop1 = "1".equals(p.getAttributeValue(null, "position"));
                        break;
                    case "border":
                        if (section.equals("borders")) {
                            border = new XPOICellBorders();
                        }
                        break;
                    case "left":
                    case "right":
                    case "top":
                    case "bottom":
                        // An edge is built only when it has a style attribute; edges without one
                        // stay unset, and their color elements then find no edge.
                        if (border != null && p.getAttributeValue(null, "style") != null) {
                            // edge is declared with the left type and the other edge types are
                            // assigned to it, so the casts below give back each field's own type.
                            edge = n.equals("left") ? new XPOILeftBorder() : n.equals("right") ? new XPOIRightBorder()
                                    : n.equals("top") ? new XPOITopBorder() : new XPOIBottomBorder();
                            edge.style = p.getAttributeValue(null, "style");
                            if (n.equals("left")) {
                                border.left = edge;
                            } else if (n.equals("right")) {
                                border.right = (XPOIRightBorder) edge;
                            } else if (n.equals("top")) {
                                border.top = (XPOITopBorder) edge;
                            } else {
                                border.bottom = (XPOIBottomBorder) edge;
                            }
                        }
                        break;
                    case "xf":
                        // Only cellXfs entries become cell formats, so a cell's s attribute is its
                        // index in the container; xf entries of cellStyleXfs are skipped.
                        if (section.equals("cellXfs")) {
                            xf = readXf(p);
                        }
                        break;
                    case "alignment":
                        // Alignment is applied to the xf currently open and ignored elsewhere.
                        if (xf != null) {
                            readAlignment(xf, p);
                        }
                        break;
                    case "rgbColor":
                        if (section.equals("indexedColors")) {
                            XPOIColor c = new XPOIColor();
                            c.rgb = p.getAttributeValue(null, "rgb");
                            XPOIIndexedColors.getColors().put(XPOIIndexedColors.getColors().size(), c);
                        }
                        break;
                    default:
                        break;
                }
            } else if (t == XmlPullParser.END_TAG) {
                String n = p.getName();
                // Each finished object is added at its end tag, in document order, so its
                // container index equals the id used in the file.
                if (n.equals("font") && font != null) {
                    XPOIFontsContainer.add(font);
                    font = null;
                } else if (n.equals("fill") && fill != null) {
                    FillsContainer.getFills().add(fill);
                    fill = null;
                } else if (n.equals("border") && border != null) {
                    XPOIBordersContainer.add(border);
                    border = null;
                } else if ((n.equals("left") || n.equals("right") || n.equals("top") || n.equals("bottom"))) {
                    edge = null;
                } else if (n.equals("xf") && xf != null) {
                    XPOICellFormatsContainer.add(xf);
                    xf = null;
                } else if (n.equals(section)) {
                    section = "";
                }
            }
        }
        // Without any font or cell format the styles cannot resolve, so the full defaults replace
        // everything read, fills and borders included.
        if (XPOIFontsContainer.getCount() == 0 || XPOICellFormatsContainer.getCount() == 0) {
            resetStyles();
        }
    }

    private static void readFontProperty(XPOIFont font, String name, String val) {
        // A missing val or "1" or "true" means on: <b/> is bold, <b val="0"/> is not.
        boolean on = val == null || val.equals("1") || val.equals("true");
        switch (name) {
            case "b":
                font.bold = on;
                break;
            case "i":
                font.italic = on;
                break;
            case "strike":
                font.strike = on;
                break;
            case "u":
                // A missing val or "single" gives 1, "none" gives 0, and any other underline value
                // gives 2.
                font.underline = val == null || val.equals("single") ? 1 : val.equals("none") ? 0 : 2;
                break;
            case "sz":
                font.size = Double.parseDouble(val);
                break;
            case "name":
                font.name = val;
                break;
            case "family":
                font.family = Integer.parseInt(val);
                break;
            case "charset":
                // The cast keeps the low byte, so values above 127 wrap: 128 becomes -128.
                font.charset = (byte) Integer.parseInt(val);
                break;
            case "scheme":
                font.scheme = val;
                break;
            default:
                // Only vertAlign reaches this branch, since the caller passes no other names here.
                font.vertAlign = new XPOIVertAlign();
                font.vertAlign.subscript = "subscript".equals(val);
                font.vertAlign.superscript = "superscript".equals(val);
        }
    }

    private static XPOIColor color(XmlPullParser p) {
        XPOIColor c = new XPOIColor();
        c.auto = "1".equals(p.getAttributeValue(null, "auto")) || "true".equals(p.getAttributeValue(null, "auto"));
        c.rgb = p.getAttributeValue(null, "rgb");
        String indexed = p.getAttributeValue(null, "indexed");
        // Absent indexed and theme attributes are -1 and an absent tint is 0: <color theme="1"
        // tint="-0.25"/> gives theme 1, indexed -1, tint -0.25.
        c.indexed = indexed != null ? Integer.parseInt(indexed) : -1;
        String theme = p.getAttributeValue(null, "theme");
        c.theme = theme != null ? Integer.parseInt(theme) : -1;
        String tint = p.getAttributeValue(null, "tint");
        c.tint = tint != null ? Double.parseDouble(tint) : 0;
        return c;
    }

    private static CellFormat readXf(XmlPullParser p) {
        CellFormat f = new CellFormat();
        // Absent ids default to 0, the default entries; the apply flags stay null when absent,
        // keeping absent apart from false.
        f.numberFormatId = intAttr(p, "numFmtId", 0);
        f.fontId = intAttr(p, "fontId", 0);
        f.fillId = intAttr(p, "fillId", 0);
        f.borderId = intAttr(p, "borderId", 0);
        f.xfId = intAttr(p, "xfId", 0);
        f.applyNumberFormat = boolAttr(p, "applyNumberFormat");
        f.applyFont = boolAttr(p, "applyFont");
        f.applyFill = boolAttr(p, "applyFill");
        f.applyBorder = boolAttr(p, "applyBorder");
        f.applyAlignment = boolAttr(p, "applyAlignment");
        f.applyProtection = boolAttr(p, "applyProtection");
        return f;
    }

    /**
     * A value's position is its stored code: horizontal "center" gives 2, vertical "center" gives
     * 1.
     */
    private static final List<String> HORIZONTAL = java.util.Arrays.asList("general", "left", "center", "right", "fill",
            "justify", "centerContinuous", "distributed");
    private static final List<String> VERTICAL = java.util.Arrays.asList("top", "center", "bottom", "justify",
            "distributed");

    private static void readAlignment(CellFormat f, XmlPullParser p) {
        String h = p.getAttributeValue(null, "horizontal");
        if (h != null) {
            // An unknown value gives indexOf -1, raised to 0, the first entry of the list.
            f.horizontal = (short) Math.max(0, HORIZONTAL.indexOf(h));
        }
        String v = p.getAttributeValue(null, "vertical");
        if (v != null) {
            f.vertical = (short) Math.max(0, VERTICAL.indexOf(v));
        }
        Boolean wrap = boolAttr(p, "wrapText");
        // wrapText is false unless the attribute says "1" or "true".
        f.wrapText = wrap != null && wrap;
        f.indent = intAttr(p, "indent", 0);
        f.textRotation = intAttr(p, "textRotation", 0);
    }

    private static int intAttr(XmlPullParser p, String name, int fallback) {
        String v = p.getAttributeValue(null, name);
        // Numbers are parsed as double and truncated: "1.0" gives 1, "2.7" gives 2; non-numeric
        // text throws NumberFormatException.
        return v != null ? (int) Double.parseDouble(v) : fallback;
    }

    private static Boolean boolAttr(XmlPullParser p, String name) {
        String v = p.getAttributeValue(null, name);
        // Null when absent, true for "1" or "true", false for anything else such as "0".
        return v == null ? null : v.equals("1") || v.equals("true");
    }

    private void readSheet(Workbook workbook, Worksheet sheet, String part) throws XmlPullParserException, IOException {
        XmlPullParser p = parser(part);
        String base = part.substring(0, part.lastIndexOf('/') + 1);
        // The sheet's relationships serve its tables and its drawing element; tables are read
        // before the cells.
        Map<String, String> relations = readRelations(base + "_rels" + part.substring(part.lastIndexOf('/')) + ".rels", base);
        for (String target : relations.values()) {
            if (target.contains("/tables/") && parts.containsKey(target)) {
                readTable(workbook, sheet, target);
            }
        }
        // Starting at -1 makes a row without r default to r = row + 2 = 1, index 0; after row
        // index 4 such a row gets r = 6, index 5.
        int row = -1;
        CellValue cell = null;
        String type = null;
        for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                switch (p.getName()) {
                    case "sheetFormatPr":
                        String h = p.getAttributeValue(null, "defaultRowHeight");
                        if (h != null) {
                            sheet.defaultRowHeight = Double.parseDouble(h);
                        }
                        String w = p.getAttributeValue(null, "defaultColWidth");
                        if (w != null) {
                            // Widths are converted as width * 7 + 5, rounded: 8.43 gives 64.01,
                            // stored as 64.
                            sheet.defaultColumnWidth = (int) Math.round(Double.parseDouble(w) * 7 + 5);
                        }
                        break;
                    case "col":
                        // min and max are 1-based and inclusive: min 2, max 4 covers indices 1 to
                        // 3; max is capped at the last column index.
                        int min = intAttr(p, "min", 1) - 1;
                        int max = Math.min(intAttr(p, "max", 1) - 1, CellRange.MAX_COLUMN_INDEX);
                        String width = p.getAttributeValue(null, "width");
                        boolean hidden = Boolean.TRUE.equals(boolAttr(p, "hidden"));
                        for (int c = min; c <= max; c++) {
                            // A hidden column gets no width entry, only a place in hiddenColumns.
                            if (width != null && !hidden) {
                                sheet.columnWidths.put(c, (int) Math.round(Double.parseDouble(width) * 7 + 5));
                            }
                            if (hidden) {
                                sheet.hiddenColumns.add(c);
                            }
                        }
                        break;
                    case "row":
                        row = intAttr(p, "r", row + 2) - 1;
                        String ht = p.getAttributeValue(null, "ht");
                        // ht is taken only with customHeight true, so automatic heights stay
                        // unset.
                        if (ht != null && Boolean.TRUE.equals(boolAttr(p, "customHeight"))) {
                            sheet.setRowHeight(row, Double.parseDouble(ht));
                        }
                        if (Boolean.TRUE.equals(boolAttr(p, "hidden"))) {
                            sheet.hiddenRows.add(row);
                        }
                        break;
                    case "c":
                        String ref = p.getAttributeValue(null, "r");
                        // CellReferenceParser gives a 1-based column; without r the cell follows
                        // the previous one in the same row, or starts the row at 0.
                        int column = ref != null ? CellReferenceParser.getColumn(ref) - 1
                                : (cell != null && cell.row == row ? cell.column + 1 : 0);
                        cell = sheet.getOrCreateCell(row, column);
                        // The style and the t attribute are read at each c; type then decides how
                        // the cell's v text is read.
                        cell.style = intAttr(p, "s", 0);
                        type = p.getAttributeValue(null, "t");
                        break;
                    case "f":
                        if (cell != null) {
                            // nextText consumes the formula text up to its end tag; an empty f
                            // element sets no formula.
                            String f = p.nextText();
                            if (!f.isEmpty()) {
                                cell.formula = f;
                                cell.type = CellValue.FORMULA;
                            }
                        }
                        break;
                    case "v":
                        if (cell != null) {
                            setValue(cell, type, p.nextText());
                        }
                        break;
                    case "t":
                        if (cell != null && "inlineStr".equals(type)) {
                            String s = p.nextText();
                            // Inline text is appended, so several t runs of one cell join; a cell
                            // with a formula keeps the FORMULA type.
                            cell.value = cell.value instanceof String ? cell.value + s : s;
                            cell.type = cell.formula != null ? CellValue.FORMULA : CellValue.STRING;
                        }
                        break;
                    case "mergeCell":
                        // "A1:C2" becomes rows 0 to 1 and columns 0 to 2; a ref without a colon is
                        // skipped.
                        String[] refs = p.getAttributeValue(null, "ref").split(":");
                        if (refs.length == 2) {
                            sheet.merges.add(new CellRange(CellReferenceParser.getRow(refs[0]) - 1,
                                    CellReferenceParser.getColumn(refs[0]) - 1, CellReferenceParser.getRow(refs[1]) - 1,
                                    CellReferenceParser.getColumn(refs[1]) - 1, 0));
                        }
                        break;
                    case "drawing":
                        // The drawing's id is read with the relationships namespace, which is why
                        // namespace processing is on.
                        String target = relations.get(p.getAttributeValue(RELATIONSHIPS, "id"));
                        if (target != null && parts.containsKey(target)) {
                            readDrawing(workbook, sheet, target);
                        }
                        break;
                    default:
                        break;
                }
            } else if (t == XmlPullParser.END_TAG && p.getName().equals("c")) {
                // A c element that left the cell BLANK with style 0 removes it again, so empty
                // unstyled cells take no entry.
                if (cell != null && cell.type == CellValue.BLANK && cell.style == 0) {
                    sheet.putCell(cell.row, cell.column, null);
                }
            }
        }
    }

    private void setValue(CellValue cell, String type, String text) {
        Object value;
        if ("s".equals(type)) {
            // The text is an index into sharedStrings; one out of range gives "", a non-numeric
            // one throws.
            int i = Integer.parseInt(text.trim());
            value = i >= 0 && i < sharedStrings.size() ? sharedStrings.get(i) : "";
        } else if ("str".equals(type) || "inlineStr".equals(type)) {
            value = text;
        } else if ("b".equals(type)) {
            // Booleans are true only for "1".
            value = text.trim().equals("1");
        } else if ("e".equals(type)) {
            value = new FormulaEngine.ErrorValue(text);
        } else {
            // Untyped or numeric text is parsed as a double; empty text gives null.
            value = text.isEmpty() ? null : Double.parseDouble(text);
        }
        cell.value = value;
        // A formula cell keeps its FORMULA type, and the value read is its stored result.
        if (cell.formula == null) {
            cell.type = CellValue.typeOf(value);
        }
    }

    /** Reads a table part: its table element, and its content kept as read. */
    private void readTable(Workbook workbook, Worksheet sheet, String part) throws XmlPullParserException, IOException {
        XmlPullParser p = parser(part);
        while (p.next() != XmlPullParser.START_TAG) {
            // up to the root element
        }
        // The table element is built at the root's start tag and records its part name.
        XPOITableData table = new XPOITableData(p);
        table.partName = part;
        int depth = p.getDepth();
        // Each start tag up to the root's end tag is handed to the roundtrip store with the table
        // as owner.
        for (int t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == depth); t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                workbook.getRoundtripStore().keep(p, table);
            }
        }
        // The table name keys the sheet's tables, or the display name when there is none; the same
        // key again replaces the earlier table.
        sheet.tables.put(table.getTableName() != null ? table.getTableName() : table.getDisplayName(), table);
    }

    /**
     * Reads the pictures and charts anchored in a drawing part: each anchor's element tree is kept
     * (written back with the drawing's new place), and the parts they show are carried.
     */
    private void readDrawing(Workbook workbook, Worksheet sheet, String part) throws XmlPullParserException, IOException {
        String base = part.substring(0, part.lastIndexOf('/') + 1);
        Map<String, String> relations = readRelations(base + "_rels" + part.substring(part.lastIndexOf('/')) + ".rels", base);
        // The drawing's relationships are kept on the sheet and every target, pictures and charts
        // alike, is carried as bytes.
        sheet.drawingRelations.putAll(relations);
        for (String target : relations.values()) {
            carry(workbook, target);
        }
        XmlPullParser p = parser(part);
        for (int t = p.getEventType(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
            // Only root children whose local name ends in "Anchor" are read; readChildren then
            // consumes each anchor's subtree.
            if (t != XmlPullParser.START_TAG || p.getDepth() != 2 || !p.getName().endsWith("Anchor")) {
                continue;
            }
            HiddenStubObject anchor = new HiddenStubObject(p);
            readChildren(p, anchor);
            ImageChartItem item = new ImageChartItem();
            item.source = anchor;
            // With several from or to elements the last wins; an anchor without them leaves the
            // item's defaults.
            for (XPOIStubObject from : children(anchor, "from")) {
                item.startColumn = number(from, "col");
                item.startRow = number(from, "row");
                // Offsets are divided by 9525 in integer arithmetic: 95250 gives 10, anything
                // under 9525 gives 0.
                item.startOffsetX = number(from, "colOff") / 9525;
                item.startOffsetY = number(from, "rowOff") / 9525;
            }
            for (XPOIStubObject to : children(anchor, "to")) {
                item.endColumn = number(to, "col");
                item.endRow = number(to, "row");
                item.endOffsetX = number(to, "colOff") / 9525;
                item.endOffsetY = number(to, "rowOff") / 9525;
            }
            XPOIStubObject blip = find(anchor, "blip");
            if (blip != null) {
                // The blip's embed id goes through the drawing's relationships to the image bytes;
                // decodeByteArray returns null for data it cannot decode, leaving no image.
                byte[] data = parts.get(relations.get(blip.getAttribute("embed")));
                if (data != null) {
                    item.image = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            // Any chart element marks the item as a chart of the default type; the chart part
            // itself is only carried, not parsed.
            if (find(anchor, "chart") != null) {
                item.chartType = ChartCatalog.DEFAULT_CHART;
            }
            XPOIStubObject name = find(anchor, "cNvPr");
            // The name of the first cNvPr in the anchor becomes the title.
            item.title = name != null ? name.getAttribute("name") : null;
            sheet.drawings.add(item);
        }
    }

    private static int number(XPOIStubObject element, String child) {
        // Only the first child of that name counts; its text is parsed as a long and cast to int,
        // and a missing child or text gives 0.
        for (XPOIStubObject c : children(element, child)) {
            String text = c.getAttribute("text");
            return text != null ? (int) Long.parseLong(text.trim()) : 0;
        }
        return 0;
    }

    /** The first element of a local name in a tree. */
    static XPOIStubObject find(XPOIStubObject element, String name) {
        // Depth-first in document order, the element itself checked first; null when no element of
        // that name is in the tree.
        if (name.equals(element.getLocalName())) {
            return element;
        }
        if (element.getChildren() != null) {
            for (Object o : element.getChildren()) {
                XPOIStubObject found = find((XPOIStubObject) o, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
