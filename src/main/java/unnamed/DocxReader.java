package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.apache.poi.xwpf.usermodel.TableRowProperties;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XFootnote;
import org.apache.poi.xwpf.usermodel.XFootnoteProperties;
import org.apache.poi.xwpf.usermodel.XHeaderFooter;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableProperties;
import org.apache.poi.xwpf.usermodel.XTableRow;
import org.apache.poi.xwpf.usermodel.XTextBox;
import org.apache.poi.xwpf.usermodel.fields.XComplexFieldCharacter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a .docx package into a WordDocument: the parts it keeps, the relationships, styles, font
 * table, footnotes, headers and footers at once, and then the body's blocks a few at a time
 * (readBlocks), so that a loader can show them and report its progress on the way.
 */
public class DocxReader {

    private static final String W = FontEntry.W;
    private static final String RELS = "http://schemas.openxmlformats.org/package/2006/relationships";

    private final WordDocument document;
    private ParseContext mainContext;
    private XmlPullParser parser;
    private int paragraphs;
    private int paragraphsRead;
    private final Deque<XPOIStubObject> stack = new ArrayDeque<>();

    public DocxReader(WordDocument document) {
        this.document = document;
    }

    /** Reads the package and every part but the body, which readBlocks reads. */
    public void open(InputStream in) throws IOException, XmlPullParserException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = zip.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            document.parts.put(entry.getName(), bytes.toByteArray());
        }
        String main = target(readRelations("_rels/.rels", null), "officeDocument", "");
        if (main == null || !document.parts.containsKey(main)) {
            throw new IOException("no main document part");
        }
        document.mainPart = main;
        mainContext = new ParseContext(main, document);
        String rels = relsOf(main);
        readRelations(rels, mainContext);
        document.relations.putAll(mainContext.relations);
        readStyles(target(rels, "styles", main));
        document.fontTablePart = target(rels, "fontTable", main);
        document.footnotesPart = target(rels, "footnotes", main);
        if (document.fontTablePart != null) {
            parsePart(document.fontTablePart, new ParseContext(document.fontTablePart, document), Integer.MAX_VALUE);
        }
        if (document.footnotesPart != null) {
            readPart(document.footnotesPart);
        }
        for (String key : mainContext.relations.keySet()) {
            String type = mainContext.relations.get(key);
            if (key.startsWith("type:") && (type.endsWith("/header") || type.endsWith("/footer"))
                    && document.parts.containsKey(mainContext.relations.get(key.substring(5)))) {
                readPart(mainContext.relations.get(key.substring(5)));
            }
        }
        String xml = new String(document.parts.get(main), StandardCharsets.UTF_8);
        for (int at = xml.indexOf("<w:p"); at >= 0; at = xml.indexOf("<w:p", at + 4)) {
            paragraphs += " />".indexOf(xml.charAt(at + 4)) >= 0 ? 1 : 0;
        }
        parser = newParser(new ByteArrayInputStream(document.parts.get(main)));
        stack.clear();
        paragraphsRead = 0;
    }

    /** How many of the body's paragraphs (those in tables too) are read, of getTotal(). */
    public int getProgress() {
        return paragraphsRead;
    }

    public int getTotal() {
        return paragraphs;
    }

    /**
     * Reads up to max blocks of the body into the document (its observer is told of each). Returns
     * true when the body is read to its end.
     */
    public boolean readBlocks(int max) throws IOException, XmlPullParserException {
        return parse(parser, mainContext, max);
    }

    /** Reads a whole .docx. */
    public static WordDocument read(InputStream in) throws IOException, XmlPullParserException {
        WordDocument document = new WordDocument();
        DocxReader reader = new DocxReader(document);
        reader.open(in);
        reader.readBlocks(Integer.MAX_VALUE);
        return document;
    }

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        return parser;
    }

    private void parsePart(String name, ParseContext context, int max) throws IOException, XmlPullParserException {
        stack.clear();
        parse(newParser(new ByteArrayInputStream(document.parts.get(name))), context, max);
    }

    /** Reads a part that has relationships of its own: the footnotes, a header or a footer. */
    private void readPart(String name) throws IOException, XmlPullParserException {
        ParseContext context = new ParseContext(name, document);
        readRelations(relsOf(name), context);
        parsePart(name, context, Integer.MAX_VALUE);
    }

    private static String relsOf(String part) {
        return part.replaceFirst("([^/]*)$", "_rels/$1.rels");
    }

    /** The relationships of a part: id to target, resolved against the part's folder. */
    private String readRelations(String rels, ParseContext context) throws IOException, XmlPullParserException {
        byte[] bytes = document.parts.get(rels);
        if (bytes == null) {
            return rels;
        }
        String base = rels.replaceFirst("_rels/[^/]*$", "");
        XmlPullParser p = newParser(new ByteArrayInputStream(bytes));
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && "Relationship".equals(p.getName()) && context != null) {
                String target = p.getAttributeValue(null, "Target");
                boolean external = "External".equals(p.getAttributeValue(null, "TargetMode"));
                context.relations.put(p.getAttributeValue(null, "Id"),
                        external ? target : target.startsWith("/") ? target.substring(1) : base + target);
                context.relations.put("type:" + p.getAttributeValue(null, "Id"), p.getAttributeValue(null, "Type"));
            }
        }
        return rels;
    }

    /** The target of the part's relationship whose type ends with the kind, or null. */
    private String target(String rels, String kind, String part) throws IOException, XmlPullParserException {
        ParseContext c = new ParseContext(part, document);
        readRelations(rels, c);
        for (String key : c.relations.keySet()) {
            if (key.startsWith("type:") && c.relations.get(key).endsWith("/" + kind)) {
                return c.relations.get(key.substring(5));
            }
        }
        return null;
    }

    private void readStyles(String part) throws IOException, XmlPullParserException {
        if (part == null || !document.parts.containsKey(part)) {
            return;
        }
        XmlPullParser p = newParser(new ByteArrayInputStream(document.parts.get(part)));
        String id = null;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && "style".equals(p.getName())) {
                id = p.getAttributeValue(W, "styleId");
            } else if (e == XmlPullParser.START_TAG && "name".equals(p.getName()) && id != null) {
                document.styles.names.put(id, p.getAttributeValue(W, "val"));
            }
        }
    }

    private XBlockCollection blockContext() {
        for (XPOIStubObject o : stack) {
            if (o instanceof XBlockCollection) {
                return (XBlockCollection) o;
            }
        }
        return document;
    }

    private boolean parse(XmlPullParser p, ParseContext context, int max) throws IOException, XmlPullParserException {
        int blocks = 0;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG) {
                XPOIStubObject o = create(p, context);
                if (!stack.isEmpty()) {
                    stack.peek().addChild(o);
                }
                stack.push(o);
            } else if (e == XmlPullParser.TEXT && !stack.isEmpty()) {
                XPOIStubObject o = stack.peek();
                String name = o.getLocalName();
                if (name.equals("t") || name.equals("instrText") || !p.isWhitespace()) {
                    String text = o.getAttribute("text");
                    o.setAttribute("text", text == null ? p.getText() : text + p.getText());
                }
            } else if (e == XmlPullParser.END_TAG) {
                XPOIStubObject o = stack.pop();
                if (end(o, stack.peek(), context)) {
                    blocks++;
                    if (blocks >= max) {
                        p.next();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private XPOIStubObject create(XmlPullParser p, ParseContext context) {
        if (!W.equals(p.getNamespace())) {
            return new XPOIStubObject(p);
        }
        XPOIStubObject parent = stack.peek();
        switch (p.getName()) {
            case "p":
                return new XParagraph(p, blockContext());
            case "r":
                return new XCharacterRun(p);
            case "rPr":
                return parent instanceof XCharacterRun ? new XCharacterProperties(p) : new XPOIStubObject(p);
            case "tbl":
                blockContext().adjustTableDepth(true);
                return new TableElement(p, blockContext());
            case "tblPr":
                return new XTableProperties(p);
            case "tr":
                return new XTableRow(p, context);
            case "trPr":
                return new TableRowProperties(p);
            case "tc":
                return new XTableCell(p, context, blockContext());
            case "tcPr":
                return new TableCellProperties(p);
            case "fldChar":
                return new XComplexFieldCharacter(p);
            case "font":
                return new FontEntry(p);
            case "txbxContent":
                XTextBox box = new XTextBox(document);
                box.setTagName(new QName(W, "txbxContent"));
                document.textBoxes.add(box);
                return box;
            case "footnote":
                XFootnote note = new XFootnote(p, context, document);
                String id = p.getAttributeValue(W, "id");
                note.setId(id == null ? null : Integer.valueOf(id));
                note.setType(p.getAttributeValue(W, "type"));
                // its parseChildren leaves the table depth it entered
                document.adjustTableDepth(true);
                return note;
            case "hdr":
            case "ftr":
                XHeaderFooter part = new XHeaderFooter(document);
                part.setTagName(new QName(W, p.getName()));
                document.headersFooters.put(context.partName, part);
                return part;
            case "footnotePr":
                XFootnoteProperties props = new XFootnoteProperties();
                props.setTagName(new QName(W, "footnotePr"));
                return props;
            default:
                return new XPOIStubObject(p);
        }
    }

    /** Closes an element; true when it was a block of the body. */
    private boolean end(XPOIStubObject o, XPOIStubObject parent, ParseContext context) {
        if (o instanceof XTableCell && ((XTableCell) o).getCellProperties() == null) {
            ((XTableCell) o).setCellProperties(new TableCellProperties());
        }
        o.parseChildren();
        paragraphsRead += o instanceof XParagraph ? 1 : 0;
        if (o instanceof TableElement) {
            blockContext().adjustTableDepth(false);
        } else if ((o instanceof XTextBox || o instanceof XHeaderFooter) && o.getChildren() != null) {
            for (Object child : o.getChildren()) {
                if (child instanceof XPOIBlock) {
                    ((XBlockCollection) o).addBlock(((XPOIBlock) child).getBlockItems());
                }
            }
        } else if (o instanceof XFootnote) {
            document.footnotes.add((XFootnote) o);
        } else if (o instanceof FontEntry) {
            document.fontTable.addFont((FontEntry) o);
        } else if ("hyperlink".equals(o.getLocalName()) && o.getChildren() != null) {
            String anchor = o.getAttribute("anchor");
            int index = document.addHyperlink(anchor != null ? "#" + anchor : o.getAttribute("id"));
            for (Object child : o.getChildren()) {
                if (child instanceof XCharacterRun) {
                    ((XCharacterRun) child).setHyperlinkIndex(index);
                }
            }
        }
        if (parent == null) {
            return false;
        }
        if (parent instanceof XCharacterRun) {
            applyToRun((XCharacterRun) parent, o, context);
        } else if (parent instanceof TableCellProperties) {
            applyToCell((TableCellProperties) parent, o);
        } else if (parent instanceof TableRowProperties) {
            applyToRow((TableRowProperties) parent, o);
        } else if ("body".equals(parent.getLocalName())) {
            if (o instanceof XPOIBlock) {
                document.appendBlock((XPOIBlock) o);
                return true;
            }
            if ("sectPr".equals(o.getLocalName())) {
                document.sectionProperties = o;
            } else if ("sdt".equals(o.getLocalName())) {
                // a content control's blocks stand in the body
                XPOIStubObject content = find(o, x -> "sdtContent".equals(x.getLocalName()));
                if (content != null && content.getChildren() != null) {
                    for (Object child : content.getChildren()) {
                        if (child instanceof XPOIBlock) {
                            document.appendBlock((XPOIBlock) child);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static int number(XPOIStubObject o, String name, int otherwise) {
        try {
            return (int) Float.parseFloat(o.getAttribute(name));
        } catch (NullPointerException | NumberFormatException e) {
            return otherwise;
        }
    }

    private static void append(XCharacterRun run, String text) {
        run.setText(run.getText() + text);
    }

    private void applyToRun(XCharacterRun run, XPOIStubObject o, ParseContext context) {
        String text = o.getAttribute("text");
        switch (o.getLocalName()) {
            case "t":
                append(run, text == null ? "" : text);
                break;
            case "instrText":
                run.setFieldType(3);
                append(run, text == null ? "" : text);
                break;
            case "tab":
                run.setTab(true);
                append(run, "\t");
                break;
            case "br":
            case "cr":
                String type = o.getAttribute("type");
                run.setPageBreak("page".equals(type));
                run.setColumnBreak("column".equals(type));
                run.setBr(true);
                append(run, "\n");
                break;
            case "sym":
                run.setSymbolFont(o.getAttribute("font"));
                run.setCharacterCode(o.getAttribute("char"));
                append(run, String.valueOf((char) Integer.parseInt(o.getAttribute("char"), 16)));
                break;
            case "footnoteReference":
                run.markFootnoteReference();
                run.setFootnoteId(number(o, "id", 0));
                break;
            case "endnoteReference":
                run.markEndnoteReference();
                run.setEndnoteId(number(o, "id", 0));
                break;
            case "footnoteRef":
                run.markFootnoteRefPlaceholder();
                break;
            case "endnoteRef":
                run.markEndnoteRefPlaceholder();
                break;
            case "separator":
                run.markSeparator();
                break;
            case "continuationSeparator":
                run.markContinuationSeparator();
                break;
            case "lastRenderedPageBreak":
                run.setLastRenderedPageBreak(true);
                break;
            case "fldChar":
                run.setFieldCharacter((XComplexFieldCharacter) o);
                String kind = ((XComplexFieldCharacter) o).getType();
                run.setFieldType("begin".equals(kind) ? 0 : "separate".equals(kind) ? 1 : 2);
                break;
            case "rPr":
                if (o instanceof XCharacterProperties) {
                    run.setProps((XCharacterProperties) o);
                }
                break;
            case "drawing":
            case "pict":
            case "object":
            case "AlternateContent":
                XPOIStubObject box = find(o, x -> x instanceof XTextBox);
                XPOIStubObject picture = find(o, x -> relationOf(x) != null);
                if (box != null) {
                    run.setInternal(new InternalHandle(InternalHandle.TEXT_BOX, null, box));
                } else {
                    run.setInternal(new InternalHandle(InternalHandle.PICTURE,
                            picture == null ? null : context.relations.get(relationOf(picture)), null));
                }
                append(run, "\u0001");
                break;
            default:
                break;
        }
    }

    /** The first element of the subtree (depth first) that passes the test, or null. */
    private static XPOIStubObject find(XPOIStubObject o, Predicate<XPOIStubObject> test) {
        if (test.test(o)) {
            return o;
        }
        if (o.getChildren() != null) {
            for (Object child : o.getChildren()) {
                XPOIStubObject found = find((XPOIStubObject) child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The element's relationship id: r:embed or r:id. */
    private static String relationOf(XPOIStubObject o) {
        for (String name : new String[] {"embed", "id"}) {
            String ns = o.getAttributeNamespace(name);
            if (ns != null && ns.endsWith("/relationships")) {
                return o.getAttribute(name);
            }
        }
        return null;
    }

    private static void applyToCell(TableCellProperties props, XPOIStubObject o) {
        switch (o.getLocalName()) {
            case "tcW":
                props.setWidth(number(o, "w", 0));
                props.setWidthType(o.getAttribute("type"));
                break;
            case "gridSpan":
                props.setGridspan(number(o, "val", 1));
                break;
            case "vMerge":
                props.setVMerge(o.getAttribute("val") == null ? "continue" : o.getAttribute("val"));
                break;
            case "vAlign":
                props.setValign(o.getAttribute("val"));
                break;
            case "shd":
                Shading shading = new Shading();
                shading.setFill(o.getAttribute("fill"));
                props.setShading(shading);
                break;
            default:
                break;
        }
    }

    private static void applyToRow(TableRowProperties props, XPOIStubObject o) {
        if ("trHeight".equals(o.getLocalName())) {
            props.setHeight(number(o, "val", 0));
            props.setHeightRule(Math.max(0, java.util.Arrays.asList(BlockWriter.HEIGHT_RULES).indexOf(o.getAttribute("hRule"))));
        } else if ("wBefore".equals(o.getLocalName())) {
            props.setWidthBefore(number(o, "w", 0));
        }
    }
}
