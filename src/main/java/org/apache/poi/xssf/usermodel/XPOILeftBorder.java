package org.apache.poi.xssf.usermodel;

/**
 * One edge of a cell border: its line style ("thin", "medium", ...) and colour. The right and top
 * edges are the same record under their own names.
 */
public class XPOILeftBorder {

    public String style;
    public XPOIColor color;

    public String getStyle() {
        return style;
    }

    public XPOIColor getColor() {
        return color;
    }
}
