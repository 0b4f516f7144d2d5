package org.apache.poi.xssf.usermodel;

/** A font's vertical alignment: subscript or superscript. */
public class XPOIVertAlign {

    public boolean subscript;
    public boolean superscript;

    public boolean a() {
        return subscript;
    }

    public boolean b_2() {
        return superscript;
    }
}
