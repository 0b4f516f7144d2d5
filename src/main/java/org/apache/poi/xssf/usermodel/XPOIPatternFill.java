package org.apache.poi.xssf.usermodel;

/** A pattern fill with its foreground and background colours. */
public class XPOIPatternFill {

    public String patternType;
    public XPOIColor fgColor;
    public XPOIColor bgColor;

    public String a() {
        return patternType;
    }

    public XPOIColor c() {
        return fgColor;
    }

    public boolean a_3() {
        return fgColor != null;
    }

    public XPOIColor b() {
        return bgColor;
    }

    public boolean b_5() {
        return bgColor != null;
    }
}
