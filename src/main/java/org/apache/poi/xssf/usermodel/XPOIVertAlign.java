package org.apache.poi.xssf.usermodel;

/** A font's vertical alignment: subscript or superscript. */
public class XPOIVertAlign {

    public boolean subscript;
    public boolean superscript;

    public boolean isSubscript() {
        return subscript;
    }

    public boolean isSuperscript() {
        return superscript;
    }
}
