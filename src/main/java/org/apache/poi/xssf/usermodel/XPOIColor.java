package org.apache.poi.xssf.usermodel;

/**
 * A SpreadsheetML colour: automatic, a theme colour, an indexed colour or an ARGB value, with a
 * tint. Fields as read from styles.xml.
 */
public class XPOIColor {

    public boolean auto;
    public int theme = -1;
    public int indexed = -1;
    /** ARGB hex, e.g. "FF0000FF"; null when the colour is given another way. */
    public String rgb;
    public double tint;

    public XPOIColor() {
    }

    public XPOIColor(int argb) {
        rgb = String.format("%08X", argb);
    }

    public boolean isAuto() {
        return auto;
    }

    public boolean hasTheme() {
        return theme >= 0;
    }

    /** theme colour index */
    public int getTheme() {
        return theme;
    }

    public boolean hasIndexed() {
        return indexed >= 0;
    }

    public int getIndexed() {
        return indexed;
    }

    /** ARGB hex */
    public String getRgb() {
        return rgb;
    }

    public double getTint() {
        return tint;
    }

    /** The same colour as written: automatic, theme, indexed and tint alike, and the same ARGB. */
    public boolean sameAs(XPOIColor o) {
        return auto == o.auto && theme == o.theme && indexed == o.indexed && tint == o.tint && toArgb() == o.toArgb();
    }

    /** The colour as ARGB, resolving indexed colours through the palette; black when unknown. */
    public int toArgb() {
        if (rgb != null) {
            try {
                long v = Long.parseLong(rgb, 16);
                return rgb.length() <= 6 ? (int) (0xFF000000L | v) : (int) v;
            } catch (NumberFormatException e) {
                return 0xFF000000;
            }
        }
        if (indexed >= 0) {
            XPOIColor c = XPOIIndexedColors.getColors().get(indexed);
            if (c != null && c != this) {
                return c.toArgb();
            }
        }
        return 0xFF000000;
    }
}
