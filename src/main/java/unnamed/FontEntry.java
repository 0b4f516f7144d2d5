/*
 * Represents one w:font element of the font table. It is either read from an XML pull parser or
 * built empty by create, which tags it w:font in the WordprocessingML namespace and sets its
 * w:name attribute. getFontName reads that attribute back.
 */
package unnamed;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * A font of the document's font table (w:font).
 */
public class FontEntry extends XPOIStubObject {

    static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    public FontEntry(XmlPullParser parser) {
        super(parser);
    }

    private FontEntry() {
        setTagName(new QName(W, "font"));
    }

    public static FontEntry create(String name) {
        FontEntry entry = new FontEntry();
        entry.setAttribute(W, "name", name);
        return entry;
    }

    public String getFontName() {
        return getAttribute("name");
    }
}
