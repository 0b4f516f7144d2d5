/*
 * Reads a run's character formatting from the children of its parsed element into plain fields,
 * which the getters and setters then expose for editing. parseChildren walks the child elements
 * once, so a later element of the same name overrides an earlier one, and it ends with
 * finishParsing; copy clones the object for separate editing.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The character properties of a run (w:rPr): fonts, bold, italic, underline, strike, vertical
 * alignment, size in half points, colour and highlight.
 */
public class XCharacterProperties extends XPOIStubObject {

    /** The highlight names of the format, in the order of their colours below. */
    public static final String[] HIGHLIGHT_NAMES = {"black", "blue", "cyan", "green", "magenta", "red",
            "yellow", "white", "darkBlue", "darkCyan", "darkGreen", "darkMagenta", "darkRed", "darkYellow",
            "darkGray", "lightGray"};
    /**
     * Entry i is the ARGB value of HIGHLIGHT_NAMES[i], all with full alpha; for example "red" is
     * at index 5, giving 0xFFFF0000.
     */
    public static final int[] HIGHLIGHT_COLORS = {0xFF000000, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFF00FF, 0xFFFF0000, 0xFFFFFF00, 0xFFFFFFFF, 0xFF000080, 0xFF008080, 0xFF008000,
            0xFF800080, 0xFF800000, 0xFF808000, 0xFF808080, 0xFFC0C0C0};

    /**
     * Faces from rFonts: ascii, eastAsia, hAnsi and cs, in that order.
     */
    private String fontName;
    private String fontNameFe;
    private String fontNameOther;
    private String fontNameBi;
    private boolean bold;
    private boolean italic;
    private boolean strike;
    private boolean caps;
    /**
     * Underline and highlight are null both when their element is absent and when its val is
     * "none".
     */
    private String underline;
    private String vertAlign;
    private int size;
    private String color;
    private String highlight;
    private String styleId;

    public XCharacterProperties() {
    }

    public XCharacterProperties(XmlPullParser parser) {
        super(parser);
    }

    /**
     * Any CloneNotSupportedException from clone is rethrown unchecked.
     */
    public final XCharacterProperties copy() {
        try {
            return (XCharacterProperties) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A toggle is on when val is missing or is anything other than "0", "false" or "off"; the
     * match is case sensitive, so val="1" and val="OFF" both count as on.
     */
    private static boolean isOn(XPOIStubObject o) {
        String val = o.getAttribute("val");
        return val == null || !(val.equals("0") || val.equals("false") || val.equals("off"));
    }

    @Override
    public void parseChildren() {
        // With no children the fields are left as they are, but parsing is still finished below.
        if (children != null) {
            for (XPOIStubObject o : (List<XPOIStubObject>) children) {
                // val is read once for every child; elements not named in the switch are ignored.
                String val = o.getAttribute("val");
                switch (o.getLocalName()) {
                    case "rFonts":
                        fontName = o.getAttribute("ascii");
                        fontNameFe = o.getAttribute("eastAsia");
                        fontNameOther = o.getAttribute("hAnsi");
                        fontNameBi = o.getAttribute("cs");
                        break;
                    case "b": bold = isOn(o); break;
                    case "i": italic = isOn(o); break;
                    case "strike": strike = isOn(o); break;
                    case "caps": caps = isOn(o); break;
                    case "u": underline = "none".equals(val) ? null : val; break;
                    case "vertAlign": vertAlign = val; break;
                    // Half points: val="24" gives 24, a 12 point font; a missing val gives 0 and a
                    // non-numeric one throws NumberFormatException.
                    case "sz": size = val == null ? 0 : Integer.parseInt(val); break;
                    case "color": color = val; break;
                    case "highlight": highlight = "none".equals(val) ? null : val; break;
                    case "rStyle": styleId = val; break;
                    default: break;
                }
            }
        }
        finishParsing();
    }

    public final String getStringFontName() { return fontName; }
    public final String getStringFontNameFe() { return fontNameFe; }
    public final String getStringFontNameOther() { return fontNameOther; }
    public final String getStringFontNameBi() { return fontNameBi; }

    /** Sets the face for every script. */
    public final void setFontName(String name) {
        // One name replaces the ascii, eastAsia, hAnsi and cs faces at once, so separate
        // per-script faces read from rFonts are lost.
        fontName = fontNameFe = fontNameOther = fontNameBi = name;
    }

    public final boolean isBold() { return bold; }
    public final void setBold(boolean bold) { this.bold = bold; }
    public final boolean isItalic() { return italic; }
    public final void setItalic(boolean italic) { this.italic = italic; }
    public final boolean isStrike() { return strike; }
    public final void setStrike(boolean strike) { this.strike = strike; }
    public final boolean isCaps() { return caps; }
    public final String getUnderline() { return underline; }
    public final void setUnderline(String underline) { this.underline = underline; }
    public final String getVertAlign() { return vertAlign; }
    public final void setVertAlign(String vertAlign) { this.vertAlign = vertAlign; }
    /** The size in half points, 0 when not set. */
    public final int getSize() { return size; }
    public final void setSize(int size) { this.size = size; }
    public final String getColor() { return color; }
    public final void setColor(String color) { this.color = color; }
    public final String getHighlight() { return highlight; }
    public final void setHighlight(String highlight) { this.highlight = highlight; }
    public final String getStyleId() { return styleId; }
}
