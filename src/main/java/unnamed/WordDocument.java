package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.XBlockCollection;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.apache.poi.xwpf.usermodel.XFootnote;
import org.apache.poi.xwpf.usermodel.XHeaderFooter;
import org.apache.poi.xwpf.usermodel.XTextBox;

/**
 * A word-processing document: the blocks of its body, its styles, fonts, footnotes, headers and
 * footers, text boxes and links, and the parts of its package that are written back as they were read.
 */
public class WordDocument extends XBlockCollection implements DocumentPart, TextBoxContext, TableCell {

    public static final String MAIN_PART = "word/document.xml";

    public StyleSheet styles = new StyleSheet();
    public FontTable fontTable = new FontTable();
    /** The package's parts by name, as read; the writer replaces the ones the model holds. */
    public final Map<String, byte[]> parts = new LinkedHashMap<>();
    /** The main part's relationships: id to target. */
    public final Map<String, String> relations = new HashMap<>();
    public final List<XFootnote> footnotes = new ArrayList<>();
    public final List<XTextBox> textBoxes = new ArrayList<>();
    /** The headers and footers by their part's name. */
    public final Map<String, XHeaderFooter> headersFooters = new LinkedHashMap<>();
    /** Link targets by index: a relationship id, or "#" and a bookmark name. */
    public final List<String> hyperlinks = new ArrayList<>();
    public XPOIStubObject sectionProperties;
    public String mainPart = MAIN_PART;
    /** The parts of the footnotes and the font table, null where the package has none. */
    public String footnotesPart;
    public String fontTablePart;
    public DocumentObserver observer;

    public WordDocument() {
        super((BlockContext) null);
    }

    @Override
    public DocumentNode getChild(int index) {
        return getBlock(index);
    }

    public DocumentNode getElementAt(int index) {
        return getBlock(index);
    }

    /** The block's id, given it here if it has none. */
    private static int idOf(DocumentNode node) {
        XPOIBlock block = (XPOIBlock) node;
        if (block.getId() == -1) {
            block.assignId();
        }
        return block.getId();
    }

    @Override
    public void setChild(int index, DocumentNode node) {
        blockIds.add(index, idOf(node));
    }

    @Override
    public int replaceChild(int index, DocumentNode node) {
        int id = idOf(node);
        blockIds.set(index, id);
        return id;
    }

    @Override
    public void removeChild(int index) {
        blockIds.remove(index);
    }

    /** Appends a block the loader read and tells the observer. */
    public void appendBlock(XPOIBlock block) {
        addBlock(block.getBlockItems());
        if (observer != null) {
            observer.onElementAdded(getBlockCount() - 1);
        }
    }

    public int addHyperlink(String target) {
        hyperlinks.add(target);
        return hyperlinks.size() - 1;
    }

    public XFootnote getFootnote(int id) {
        for (XFootnote f : footnotes) {
            if (f.getId() != null && f.getId() == id) {
                return f;
            }
        }
        return null;
    }

    /** The header or footer ("header", "footer") the body's section names: its default one, else its first. */
    public XHeaderFooter getHeaderFooter(String kind) {
        XHeaderFooter found = null;
        List<?> references = sectionProperties != null && sectionProperties.getChildren() != null
                ? sectionProperties.getChildren() : new ArrayList<>();
        for (Object o : references) {
            XPOIStubObject reference = (XPOIStubObject) o;
            XHeaderFooter part = headersFooters.get(relations.get(reference.getAttribute("id")));
            if ((kind + "Reference").equals(reference.getLocalName()) && part != null
                    && (found == null || "default".equals(reference.getAttribute("type")))) {
                found = part;
            }
        }
        return found;
    }

    public void save(DocumentWriter writer, OutputStream out) throws IOException {
        writer.write(this, out);
    }
}
