package org.apache.poi.xssf.usermodel;

/** The bottom edge of a cell border; its colour is read under another name. */
public class XPOIBottomBorder extends XPOILeftBorder {

    public XPOIColor a_3() {
        return color;
    }
}
