package unnamed;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/** Reads the elements of one name of a part: the reader hands it each such start tag. */
public abstract class XmlElementHandler {

    public abstract QName getTagName();

    /** Makes the element standing at the parser's start tag; parent: its parent, if any. */
    public abstract XPOIStubObject parseElement(XmlPullParser parser, XPOIStubObject parent);
}
