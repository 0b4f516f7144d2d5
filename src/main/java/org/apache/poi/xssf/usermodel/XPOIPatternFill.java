/*
 * Holds a pattern fill's type and its two colours, and the has-checks report whether each colour
 * was given. XPOIFill.solid sets only the type and the foreground colour.
 */
package org.apache.poi.xssf.usermodel;

/** A pattern fill with its foreground and background colours. */
public class XPOIPatternFill {

    public String patternType;
    public XPOIColor fgColor;
    public XPOIColor bgColor;

    public String getPatternType() {
        return patternType;
    }

    public XPOIColor getFgColor() {
        return fgColor;
    }

    public boolean hasFgColor() {
        return fgColor != null;
    }

    public XPOIColor getBgColor() {
        return bgColor;
    }

    public boolean hasBgColor() {
        return bgColor != null;
    }
}
