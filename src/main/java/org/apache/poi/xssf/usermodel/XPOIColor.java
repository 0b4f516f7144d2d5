package org.apache.poi.xssf.usermodel;

/**
 * A SpreadsheetML colour: automatic, a theme colour, an indexed colour or an ARGB value, with a
 * tint. Fields as read from styles.xml; the short accessors are the names the part writers call.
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

    /** auto */
    public boolean b_3() {
        return auto;
    }

    /** has a theme colour */
    public boolean d_2() {
        return theme >= 0;
    }

    /** theme colour index */
    public int a_4() {
        return theme;
    }

    /** has an indexed colour */
    public boolean c_2() {
        return indexed >= 0;
    }

    /** indexed colour */
    public int a_27() {
        return indexed;
    }

    /** ARGB hex */
    public String a_9() {
        return rgb;
    }

    /** tint */
    public double a_2() {
        return tint;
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
            XPOIColor c = XPOIIndexedColors.a().get(indexed);
            if (c != null && c != this) {
                return c.toArgb();
            }
        }
        return 0xFF000000;
    }
}
