package unnamed;

import org.apache.poi.commonxml.model.XPOIStubObject;

/** An element that is left out when written, once hidden (a deleted drawing's anchor). */
public class HiddenStubObject extends XPOIStubObject {

    private boolean hidden;

    public HiddenStubObject(org.xmlpull.v1.XmlPullParser parser) {
        super(parser);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
