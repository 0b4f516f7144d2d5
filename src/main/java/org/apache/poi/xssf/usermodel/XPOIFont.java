/*
 * Holds one font-table entry as public fields, with getters and has-checks that treat 0 or null as
 * absent. copy gives an editable clone, and sameAs compares every attribute so the font table can
 * reuse an equal entry instead of adding another.
 */
package org.apache.poi.xssf.usermodel;

/**
 * One font of the workbook's font table. Fields as read from styles.xml.
 */
public class XPOIFont implements Cloneable {

    public boolean bold;
    public boolean italic;
    public boolean strike;
    /** 0 none, 1 single, 2 double. */
    public int underline;
    /** Size in points; 0 when not given. */
    public double size;
    public XPOIColor color;
    public String name;
    /** 0 when not given. */
    public int family;
    public byte charset;
    public String scheme;
    public XPOIVertAlign vertAlign;

    public XPOIVertAlign getVertAlign() {
        return vertAlign;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isStrike() {
        return strike;
    }

    public int getUnderline() {
        return underline;
    }

    /**
     * A size of 0, the default, means the font gives none; a negative size also counts as absent.
     */
    public boolean hasSize() {
        return size > 0;
    }

    public double getSize() {
        return size;
    }

    public boolean hasColor() {
        return color != null;
    }

    public XPOIColor getColor() {
        return color;
    }

    public boolean hasName() {
        return name != null;
    }

    public String getName() {
        return name;
    }

    public boolean hasFamily() {
        return family != 0;
    }

    public int getFamily() {
        return family;
    }

    public byte getCharset() {
        return charset;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * The class is Cloneable, so the catch only turns the checked exception into an unchecked one.
     * The clone is shallow, so the colour and vertical-alignment objects stay shared with the
     * original.
     */
    public XPOIFont copy() {
        try {
            return (XPOIFont) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same attributes, so that one font entry serves both. */
    public boolean sameAs(XPOIFont o) {
        // A null colour or vertical alignment matches only null. Otherwise colours are compared
        // through XPOIColor.sameAs, and vertical alignments by their subscript and superscript
        // flags rather than by identity.
        return bold == o.bold && italic == o.italic && strike == o.strike && underline == o.underline
                && size == o.size && family == o.family && charset == o.charset
                && java.util.Objects.equals(name, o.name) && java.util.Objects.equals(scheme, o.scheme)
                && (color == null ? o.color == null : o.color != null && color.sameAs(o.color))
                && (vertAlign == null ? o.vertAlign == null : o.vertAlign != null
                        && vertAlign.subscript == o.vertAlign.subscript && vertAlign.superscript == o.vertAlign.superscript);
    }
}
