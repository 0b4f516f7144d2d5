package org.apache.poi.xwpf.usermodel.fields;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * A complex field's mark (w:fldChar): begin, separate or end.
 */
public class XComplexFieldCharacter extends XPOIStubObject {

    public XComplexFieldCharacter(XmlPullParser parser) {
        super(parser);
    }

    public String getType() {
        return getAttribute("fldCharType");
    }
}
