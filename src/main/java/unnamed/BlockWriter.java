/*
 * Turns a document's block model into WordprocessingML text, written as UTF-8 straight to a stream
 * in call order. writeBlocks walks a collection and sends paragraphs to writeParagraph,
 * TableElement blocks to writeTable and anything else to writeElement, which re-emits the stored
 * tag, attributes and children. Table cells and elements that are themselves block collections
 * recurse back into writeBlocks, so nesting in the output follows nesting in the model. Namespace
 * prefixes come from the static PREFIXES map; elements and attributes in namespaces outside it get
 * generated ns prefixes declared on the element itself.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.BorderProperties;
import org.apache.poi.xwpf.usermodel.Shading;
import org.apache.poi.xwpf.usermodel.TableCellProperties;
import org.apache.poi.xwpf.usermodel.TableRowProperties;
import org.apache.poi.xwpf.usermodel.TypedWidth;
import org.apache.poi.xwpf.usermodel.XCharacterProperties;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XFootnoteProperties;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableProperties;
import org.apache.poi.xwpf.usermodel.XTableRow;

/**
 * Writes the blocks of a collection as WordprocessingML: paragraphs and tables from the model, and
 * elements the model keeps as read (pictures, section properties) as they were.
 */
public final class BlockWriter {

    /** The prefixes of the namespaces a document's parts use. */
    public static final Map<String, String> PREFIXES = new LinkedHashMap<>();

    static {
        // The LinkedHashMap keeps insertion order, so namespaceDeclarations emits the declarations
        // in exactly this order.
        PREFIXES.put(FontEntry.W, "w");
        PREFIXES.put("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "r");
        PREFIXES.put("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing", "wp");
        PREFIXES.put("http://schemas.openxmlformats.org/drawingml/2006/main", "a");
        PREFIXES.put("http://schemas.openxmlformats.org/drawingml/2006/picture", "pic");
        PREFIXES.put("urn:schemas-microsoft-com:vml", "v");
        PREFIXES.put("urn:schemas-microsoft-com:office:office", "o");
        PREFIXES.put("urn:schemas-microsoft-com:office:word", "w10");
        PREFIXES.put("http://schemas.openxmlformats.org/markup-compatibility/2006", "mc");
        PREFIXES.put("http://schemas.microsoft.com/office/word/2010/wordprocessingShape", "wps");
        PREFIXES.put("http://schemas.microsoft.com/office/word/2010/wordprocessingGroup", "wpg");
        PREFIXES.put("http://schemas.microsoft.com/office/word/2010/wordml", "w14");
        PREFIXES.put("http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing", "wp14");
        PREFIXES.put("http://schemas.openxmlformats.org/officeDocument/2006/math", "m");
    }

    /** The row height rules by their number in TableRowProperties. */
    public static final String[] HEIGHT_RULES = {"auto", "atLeast", "exact"};

    /**
     * Attributes in this namespace are written with the reserved xml: prefix, which needs no
     * declaration.
     */
    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    private BlockWriter() {
    }

    /** The declarations of PREFIXES, for a part's root element. */
    public static String namespaceDeclarations() {
        // Each entry becomes a string starting with a space, such as xmlns:w="…", so the result
        // can follow a root tag name directly.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : PREFIXES.entrySet()) {
            sb.append(" xmlns:").append(e.getValue()).append("=\"").append(e.getKey()).append('"');
        }
        return sb.toString();
    }

    static void write(OutputStream out, String s) throws IOException {
        // Each call converts and writes its own string; this class does no buffering of its own.
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String escape(String s) {
        // The ampersand is replaced first so that the ampersands of the entities added afterwards
        // are not escaped a second time; attribute values in this class are always delimited by
        // double quotes, which is why the double quote is escaped.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes each block of the collection; a cell gets an empty paragraph when it does not end with one. */
    public static void writeBlocks(XBlockCollection blocks, OutputStream out) throws IOException {
        // Null when no WordDocument is found above the collection; hyperlinks are then written
        // with an empty target.
        WordDocument document = documentOf(blocks);
        for (int i = 0; i < blocks.getBlockCount(); i++) {
            XPOIBlock block = blocks.getBlock(i);
            if (block instanceof XParagraph) {
                writeParagraph((XParagraph) block, document, out);
            } else if (block instanceof TableElement) {
                writeTable((TableElement) block, out);
            } else {
                writeElement(block, out);
            }
        }
        // Applies only to XTableCell, not to the body or other collections; e.g. a cell whose last
        // block is a nested table, or an empty cell, gets a trailing <w:p/>.
        if (blocks instanceof XTableCell && (blocks.getBlockCount() == 0
                || !(blocks.getBlock(blocks.getBlockCount() - 1) instanceof XParagraph))) {
            write(out, "<w:p/>");
        }
    }

    private static WordDocument documentOf(XBlockCollection blocks) {
        Object c = blocks;
        // Follows getContext links upward until a WordDocument is reached or the chain leaves
        // XBlockCollection, for example at a null context, in which case the result is null.
        while (c instanceof XBlockCollection && !(c instanceof WordDocument)) {
            c = ((XBlockCollection) c).getContext();
        }
        return c instanceof WordDocument ? (WordDocument) c : null;
    }

    private static String val(String name, Object value) {
        // Returns an empty string for a null value, so optional properties can be concatenated
        // without checks; e.g. val("jc", "center") gives <w:jc w:val="center"/>.
        return value == null ? "" : "<w:" + name + " w:val=\"" + escape(value.toString()) + "\"/>";
    }

    private static void writeParagraph(XParagraph p, WordDocument document, OutputStream out) throws IOException {
        write(out, "<w:p>");
        // The pPr element is written only when there is a style or an alignment to put in it.
        if (p.getStyleId() != null || p.getAlignment() != null) {
            write(out, "<w:pPr>" + val("pStyle", p.getStyleId()) + val("jc", p.getAlignment()) + "</w:pPr>");
        }
        // -1 stands for no open hyperlink; consecutive runs sharing a hyperlink index share one
        // <w:hyperlink>, and a change of index closes the open one before opening the next.
        int link = -1;
        for (Object o : p.getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            if (run.getHyperlinkIndex() != link) {
                if (link != -1) {
                    write(out, "</w:hyperlink>");
                }
                link = run.getHyperlinkIndex();
                if (link != -1) {
                    // An index past the end of document.hyperlinks, or a missing document, yields
                    // an empty target and so r:id="".
                    String target = document != null && link < document.hyperlinks.size()
                            ? document.hyperlinks.get(link) : "";
                    // A target starting with # is an in-document anchor and is written without the
                    // #: "#intro" becomes w:anchor="intro"; any other target is written as r:id.
                    write(out, target.startsWith("#") ? "<w:hyperlink w:anchor=\"" + escape(target.substring(1)) + "\">"
                            : "<w:hyperlink r:id=\"" + escape(target) + "\">");
                }
            }
            writeRun(run, out);
        }
        // Closes a hyperlink still open after the paragraph's last run.
        if (link != -1) {
            write(out, "</w:hyperlink>");
        }
        write(out, "</w:p>");
    }

    private static void writeRun(XCharacterRun run, OutputStream out) throws IOException {
        write(out, "<w:r>");
        // A run without properties gets no rPr element.
        XCharacterProperties props = run.getProps();
        if (props != null) {
            writeRunProperties(props, out);
        }
        // The field character and note markers are written in this fixed order before the run's
        // content.
        if (run.getFieldCharacter() != null) {
            write(out, "<w:fldChar w:fldCharType=\"" + escape(run.getFieldCharacter().getType()) + "\"/>");
        }
        if (run.isFootnoteRefPlaceholder()) {
            write(out, "<w:footnoteRef/>");
        }
        if (run.isEndnoteRefPlaceholder()) {
            write(out, "<w:endnoteRef/>");
        }
        if (run.isSeparator()) {
            write(out, "<w:separator/>");
        }
        if (run.isContinuationSeparator()) {
            write(out, "<w:continuationSeparator/>");
        }
        if (run.isFootnoteReference() && run.getFootnoteId() != null) {
            write(out, "<w:footnoteReference w:id=\"" + run.getFootnoteId() + "\"/>");
        }
        if (run.isEndnoteReference() && run.getEndnoteId() != null) {
            write(out, "<w:endnoteReference w:id=\"" + run.getEndnoteId() + "\"/>");
        }
        // Properties were already written from getProps, so the stored rPr child is skipped to
        // avoid a second copy.
        if (run.getInternal() != null) {
            // the picture or shape as it was read
            for (Object o : run.getChildren()) {
                XPOIStubObject child = (XPOIStubObject) o;
                if (!"rPr".equals(child.getLocalName())) {
                    writeElement(child, out);
                }
            }
        } else if (run.getCharacterCode() != null) {
            // A symbol run is written as w:sym with its font and character code; its text is not
            // written.
            write(out, "<w:sym w:font=\"" + escape(String.valueOf(run.getSymbolFont())) + "\" w:char=\""
                    + escape(run.getCharacterCode()) + "\"/>");
        } else {
            writeText(run, out);
        }
        write(out, "</w:r>");
    }

    private static void writeText(XCharacterRun run, OutputStream out) throws IOException {
        // When getFieldType returns 3 the text is written as instrText instead of visible w:t
        // text.
        String tag = run.getFieldType() == 3 ? "instrText" : "t";
        String text = run.getText();
        StringBuilder chunk = new StringBuilder();
        // The loop runs one step past the end with a sentinel newline so the last chunk is
        // flushed; tabs and newlines split the text. E.g. "a\tb": 'a' is buffered, the tab flushes
        // <w:t>a</w:t> then writes <w:tab/>, 'b' is buffered and the sentinel flushes <w:t>b</w:t>
        // with no break after it.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c != '\t' && c != '\n' && i < text.length()) {
                chunk.append(c);
                continue;
            }
            if (chunk.length() > 0) {
                // xml:space="preserve" keeps leading and trailing spaces of the chunk.
                write(out, "<w:" + tag + " xml:space=\"preserve\">" + escape(chunk.toString()) + "</w:" + tag + ">");
                chunk.setLength(0);
            }
            if (i < text.length()) {
                // Every newline in a run becomes the same kind of break, picked by the run's
                // flags: a page break first, then a column break, otherwise a plain line break.
                write(out, c == '\t' ? "<w:tab/>" : run.isPageBreak() ? "<w:br w:type=\"page\"/>"
                        : run.isColumnBreak() ? "<w:br w:type=\"column\"/>" : "<w:br/>");
            }
        }
    }

    private static void writeRunProperties(XCharacterProperties p, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(val("rStyle", p.getStyleId()));
        // rFonts is written if any of the four font names is set; attr leaves out the null ones.
        if (p.getStringFontName() != null || p.getStringFontNameFe() != null
                || p.getStringFontNameOther() != null || p.getStringFontNameBi() != null) {
            sb.append("<w:rFonts");
            attr(sb, "ascii", p.getStringFontName());
            attr(sb, "eastAsia", p.getStringFontNameFe());
            attr(sb, "hAnsi", p.getStringFontNameOther());
            attr(sb, "cs", p.getStringFontNameBi());
            sb.append("/>");
        }
        sb.append(p.isBold() ? "<w:b/>" : "").append(p.isItalic() ? "<w:i/>" : "");
        sb.append(p.isCaps() ? "<w:caps/>" : "").append(p.isStrike() ? "<w:strike/>" : "");
        // A size of 0 or below is passed as null, so no w:sz is written.
        sb.append(val("color", p.getColor())).append(val("sz", p.getSize() > 0 ? p.getSize() : null));
        sb.append(val("highlight", p.getHighlight())).append(val("u", p.getUnderline()));
        sb.append(val("vertAlign", p.getVertAlign()));
        // The rPr wrapper is left out when no property produced any output.
        if (sb.length() > 0) {
            write(out, "<w:rPr>" + sb + "</w:rPr>");
        }
    }

    private static void attr(StringBuilder sb, String name, Object value) {
        if (value != null) {
            sb.append(" w:").append(name).append("=\"").append(escape(value.toString())).append('"');
        }
    }

    private static String width(String name, TypedWidth w) {
        // A missing TypedWidth or a null width gives an empty string, so callers can append the
        // result unconditionally.
        if (w == null || w.getWidth() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("<w:").append(name);
        attr(sb, "w", w.getWidth());
        attr(sb, "type", w.getWidthType());
        return sb.append("/>").toString();
    }

    private static String borders(String name, BorderProperties[] b) {
        // Array indices follow sides (0 top, 1 bottom, 2 left, 3 right, 4 insideH, 5 insideV), but
        // order writes them as top, left, bottom, right, insideH, insideV, the element sequence
        // that WordprocessingML border groups use.
        String[] sides = {"top", "bottom", "left", "right", "insideH", "insideV"};
        int[] order = {0, 2, 1, 3, 4, 5};
        StringBuilder sb = new StringBuilder();
        for (int i : order) {
            // A null array, a shorter array or a null entry simply skips that side; when no side
            // is written the wrapper element is omitted as well.
            if (b != null && i < b.length && b[i] != null) {
                sb.append("<w:").append(sides[i]);
                attr(sb, "val", b[i].val);
                attr(sb, "sz", b[i].size);
                attr(sb, "space", b[i].space);
                attr(sb, "color", b[i].color);
                sb.append("/>");
            }
        }
        return sb.length() == 0 ? "" : "<w:" + name + ">" + sb + "</w:" + name + ">";
    }

    private static String margins(String name, TypedWidth[] m) {
        String[] sides = {"top", "bottom", "left", "right"};
        // Margins use the same index layout and the same top, left, bottom, right writing order as
        // borders.
        int[] order = {0, 2, 1, 3};
        StringBuilder sb = new StringBuilder();
        for (int i : order) {
            if (m != null && i < m.length) {
                sb.append(width(sides[i], m[i]));
            }
        }
        return sb.length() == 0 ? "" : "<w:" + name + ">" + sb + "</w:" + name + ">";
    }

    private static void writeTable(TableElement table, OutputStream out) throws IOException {
        XTableProperties p = table.getProperties();
        StringBuilder sb = new StringBuilder("<w:tbl><w:tblPr>");
        sb.append(val("tblStyle", p.getStyleId()));
        // bidiVisual is written only for right-to-left tables.
        sb.append(p.isLeftToRight() ? "" : "<w:bidiVisual/>");
        sb.append(width("tblW", p.getTypedWidth())).append(val("jc", p.getAlignment()));
        if (p.getIndent() != null) {
            sb.append("<w:tblInd");
            attr(sb, "w", p.getIndent());
            attr(sb, "type", p.getIndentType());
            sb.append("/>");
        }
        sb.append(borders("tblBorders", p.getBorders()));
        // A table that is not auto-fit is written with a fixed layout.
        sb.append(p.isAutoFit() ? "" : "<w:tblLayout w:type=\"fixed\"/>");
        sb.append(margins("tblCellMar", p.getCellMargins()));
        // The look value is written as four uppercase hex digits, e.g. 0x4A0 gives "04A0"; a value
        // of 0 leaves out tblLook.
        sb.append(val("tblLook", p.getLook() != 0 ? String.format("%04X", p.getLook()) : null));
        sb.append("</w:tblPr>");
        // a table read without a grid is written without one
        if (!table.getGrid().isEmpty()) {
            sb.append("<w:tblGrid>");
            for (Integer w : table.getGrid()) {
                sb.append("<w:gridCol w:w=\"").append(w).append("\"/>");
            }
            sb.append("</w:tblGrid>");
        }
        write(out, sb.toString());
        for (XTableRow row : table.getRows()) {
            TableRowProperties rp = row.getRowProperties();
            StringBuilder r = new StringBuilder("<w:tr><w:trPr>");
            // gridBefore is written only when positive; trPr itself is always written, even when
            // empty.
            r.append(val("gridBefore", rp.getGridBefore() > 0 ? rp.getGridBefore() : null));
            if (rp.getHeight() > 0) {
                r.append("<w:trHeight w:val=\"").append(rp.getHeight()).append('"');
                // Rule 0 leaves out w:hRule; rules 1 and 2 map through HEIGHT_RULES to atLeast and
                // exact.
                r.append(rp.getHeightRule() > 0 ? " w:hRule=\"" + HEIGHT_RULES[rp.getHeightRule()] + "\"" : "").append("/>");
            }
            write(out, r.append("</w:trPr>").toString());
            for (Object c : row.getCells()) {
                writeCell((XTableCell) c, out);
            }
            write(out, "</w:tr>");
        }
        write(out, "</w:tbl>");
    }

    private static void writeCell(XTableCell cell, OutputStream out) throws IOException {
        TableCellProperties p = cell.getCellProperties();
        StringBuilder sb = new StringBuilder("<w:tc><w:tcPr>");
        // A cell without properties gets an empty <w:tcPr></w:tcPr>.
        if (p != null) {
            if (p.getWidthType() != null) {
                // The width is written only together with its type.
                sb.append("<w:tcW w:w=\"").append(p.getWidth()).append("\" w:type=\"")
                        .append(escape(p.getWidthType())).append("\"/>");
            }
            // gridSpan is written only for spans above 1, since a span of 1 is a single grid
            // column.
            sb.append(val("gridSpan", p.getGridspan() > 1 ? p.getGridspan() : null));
            if (p.getVMerge() != null) {
                // "continue" is the default value of vMerge in WordprocessingML, so it is written
                // as a bare <w:vMerge/>; other values such as restart are written with w:val.
                sb.append("continue".equals(p.getVMerge()) ? "<w:vMerge/>" : val("vMerge", p.getVMerge()));
            }
            sb.append(borders("tcBorders", p.getBorders()));
            Shading s = p.getShading();
            if (s != null && s.getFill() != null) {
                // Only the fill colour is taken from the model; the pattern and pattern colour are
                // written as clear and auto.
                sb.append("<w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\"").append(escape(s.getFill())).append("\"/>");
            }
            sb.append(margins("tcMar", p.getCellMargins()));
            // A top vertical alignment is left out; any other non-null value is written as vAlign.
            sb.append(TableCellProperties.VALIGN_TOP.equals(p.getValign()) ? "" : val("vAlign", p.getValign()));
        }
        write(out, sb.append("</w:tcPr>").toString());
        // The content goes through writeBlocks, which adds the closing paragraph a cell needs.
        writeBlocks(cell, out);
        write(out, "</w:tc>");
    }

    /** Writes an element as it was read; a text box's content is written from its blocks. */
    public static void writeElement(XPOIStubObject o, OutputStream out) throws IOException {
        // Footnote properties are rebuilt from their fields, not from their stored attributes and
        // children.
        if (o instanceof XFootnoteProperties) {
            XFootnoteProperties p = (XFootnoteProperties) o;
            StringBuilder sb = new StringBuilder("<w:footnotePr>").append(val("pos", p.getPos()));
            if (p.getNumFmt() != null || p.getNumFmtFormat() != null) {
                sb.append("<w:numFmt");
                attr(sb, "val", p.getNumFmt());
                attr(sb, "format", p.getNumFmtFormat());
                sb.append("/>");
            }
            write(out, sb.append(val("numStart", p.getNumStart())).append(val("numRestart", p.getNumRestart()))
                    .append("</w:footnotePr>").toString());
            return;
        }
        String name = qualified(o.getTagName().getNamespaceURI(), o.getTagName().getLocalName());
        StringBuilder sb = new StringBuilder("<").append(name);
        String text = null;
        Map<String, String> attributes = o.getAttributes();
        int extra = 0;
        if (attributes != null) {
            for (Map.Entry<String, String> a : attributes.entrySet()) {
                // An attribute keyed "text" is not an XML attribute but the element's text
                // content; it is written only when the element has no block content and no
                // children.
                if (a.getKey().equals("text")) {
                    text = a.getValue();
                    continue;
                }
                String ns = o.getAttributeNamespace(a.getKey());
                // No namespace gives the bare name, the XML namespace gives xml:name, any other
                // namespace goes through qualified.
                String qn = ns == null ? a.getKey() : XML_NS.equals(ns) ? "xml:" + a.getKey() : qualified(ns, a.getKey());
                // A namespace that is neither known nor the element's own gets a numbered prefix
                // declared on this element: the first such attribute becomes ns1:name with
                // xmlns:ns1, the next ns2. Attributes in the element's own unknown namespace keep
                // the shared ns prefix declared below.
                if (ns != null && !ns.isEmpty() && !XML_NS.equals(ns) && !PREFIXES.containsKey(ns)
                        && !ns.equals(o.getTagName().getNamespaceURI())) {
                    extra++;
                    qn = "ns" + extra + ":" + a.getKey();
                    sb.append(" xmlns:ns").append(extra).append("=\"").append(escape(ns)).append('"');
                }
                sb.append(' ').append(qn).append("=\"").append(escape(a.getValue())).append('"');
            }
        }
        String uri = o.getTagName().getNamespaceURI();
        // qualified named the element ns:local because its namespace is not in PREFIXES, so that
        // prefix is declared here; an empty namespace URI gave a bare name and needs no
        // declaration.
        if (!uri.isEmpty() && !PREFIXES.containsKey(uri)) {
            sb.append(" xmlns:ns=\"").append(escape(uri)).append('"');
        }
        List children = o.getChildren();
        // Block content takes precedence over stored children, and children over text; an element
        // with none of them is self-closed and returns early so no end tag follows.
        if (o instanceof XBlockCollection) {
            write(out, sb.append('>').toString());
            writeBlocks((XBlockCollection) o, out);
        } else if (children != null && !children.isEmpty()) {
            write(out, sb.append('>').toString());
            for (Object child : children) {
                writeElement((XPOIStubObject) child, out);
            }
        } else if (text != null) {
            write(out, sb.append('>').append(escape(text)).toString());
        } else {
            write(out, sb.append("/>").toString());
            return;
        }
        write(out, "</" + name + ">");
    }

    private static String qualified(String ns, String local) {
        if (ns == null || ns.isEmpty()) {
            return local;
        }
        String prefix = PREFIXES.get(ns);
        // A namespace outside PREFIXES gets the single prefix ns, which relies on the xmlns:ns
        // declaration writeElement adds for the element's own namespace.
        return (prefix == null ? "ns" : prefix) + ":" + local;
    }
}
