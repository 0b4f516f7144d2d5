package unnamed;

import org.apache.poi.commonxml.model.XPOIExtRoundtripObject;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of a workbook's XML the editor does not model, kept as read (by element name and the
 * element they belong to) and written back unchanged.
 */
public class RoundtripStore {

    private final Map<QName, Map<XPOIStubObject, List<XPOIExtRoundtripObject>>> objects = new HashMap<>();

    /** The kept fragments of a name belonging to an owner (null: the ones with no owner); null when none. */
    public List<XPOIExtRoundtripObject> getObjects(QName name, XPOIStubObject owner) {
        Map<XPOIStubObject, List<XPOIExtRoundtripObject>> byOwner = objects.get(name);
        return byOwner == null ? null : byOwner.get(owner);
    }

    public void add(QName name, XPOIStubObject owner, XPOIExtRoundtripObject object) {
        objects.computeIfAbsent(name, n -> new LinkedHashMap<>()).computeIfAbsent(owner, o -> new ArrayList<>())
                .add(object);
    }

    private boolean has(QName name) {
        return objects.containsKey(name);
    }

    public boolean hasTableAutoFilter() {
        return has(PartType.TABLE_AUTO_FILTER);
    }

    public boolean hasTableSortState() {
        return has(PartType.TABLE_SORT_STATE);
    }

    public boolean hasTableColumns() {
        return has(PartType.TABLE_COLUMNS);
    }

    public boolean hasTableStyleInfo() {
        return has(PartType.TABLE_STYLE_INFO);
    }

    public boolean hasCellStyles() {
        return has(PartType.CELL_STYLES);
    }

    public boolean hasDifferentialFormats() {
        return has(PartType.DIFFERENTIAL_FORMATS);
    }

    public boolean hasStyleSheetExtensions() {
        return has(PartType.STYLE_SHEET_EXTENSIONS);
    }

    /**
     * Keeps the element the parser stands on, with all it holds, as XML text (declaring the
     * namespaces in scope on it, so that it stands alone); the parser is left on its end tag.
     */
    public void keep(XmlPullParser parser, XPOIStubObject owner) throws XmlPullParserException, IOException {
        QName name = QName.of(parser.getNamespace(), parser.getName());
        StringBuilder xml = new StringBuilder();
        int depth = parser.getDepth();
        boolean first = true;
        for (int t = parser.getEventType(); ; t = parser.next()) {
            if (t == XmlPullParser.START_TAG) {
                xml.append('<').append(qualified(parser.getPrefix(), parser.getName()));
                int from = first ? 0 : parser.getNamespaceCount(parser.getDepth() - 1);
                for (int i = from; i < parser.getNamespaceCount(parser.getDepth()); i++) {
                    String prefix = parser.getNamespacePrefix(i);
                    xml.append(prefix == null ? " xmlns" : " xmlns:" + prefix).append("=\"")
                            .append(XmlEscaper.escape(parser.getNamespaceUri(i))).append('"');
                }
                first = false;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    xml.append(' ').append(qualified(parser.getAttributePrefix(i), parser.getAttributeName(i)))
                            .append("=\"").append(XmlEscaper.escape(parser.getAttributeValue(i))).append('"');
                }
                xml.append('>');
            } else if (t == XmlPullParser.TEXT) {
                xml.append(XmlEscaper.escape(parser.getText()));
            } else if (t == XmlPullParser.END_TAG) {
                xml.append("</").append(qualified(parser.getPrefix(), parser.getName())).append('>');
                if (parser.getDepth() == depth) {
                    break;
                }
            } else if (t == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        add(name, owner, new XPOIExtRoundtripObject(xml.toString()));
    }

    private static String qualified(String prefix, String name) {
        return prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
    }
}
