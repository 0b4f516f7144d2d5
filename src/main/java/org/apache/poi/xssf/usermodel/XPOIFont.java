package org.apache.poi.xssf.usermodel;

/**
 * One font of the workbook's font table. Fields as read from styles.xml; the short accessors are
 * the names the style writer calls.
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

    public XPOIVertAlign a_29() {
        return vertAlign;
    }

    public boolean e() {
        return bold;
    }

    public boolean c() {
        return italic;
    }

    public boolean d() {
        return strike;
    }

    public int a_2() {
        return underline;
    }

    public boolean g() {
        return size > 0;
    }

    public double b_2() {
        return size;
    }

    public boolean f() {
        return color != null;
    }

    public XPOIColor a_28() {
        return color;
    }

    public boolean h() {
        return name != null;
    }

    public String a_3() {
        return name;
    }

    public boolean i() {
        return family != 0;
    }

    public int a_27() {
        return family;
    }

    public byte b_3() {
        return charset;
    }

    public String b_5() {
        return scheme;
    }

    public XPOIFont copy() {
        try {
            return (XPOIFont) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Same attributes, so that one font entry serves both. */
    public boolean sameAs(XPOIFont o) {
        return bold == o.bold && italic == o.italic && strike == o.strike && underline == o.underline
                && size == o.size && family == o.family && charset == o.charset
                && java.util.Objects.equals(name, o.name) && java.util.Objects.equals(scheme, o.scheme)
                && (color == null ? o.color == null : o.color != null && color.toArgb() == o.color.toArgb())
                && (vertAlign == null ? o.vertAlign == null : o.vertAlign != null
                        && vertAlign.subscript == o.vertAlign.subscript && vertAlign.superscript == o.vertAlign.superscript);
    }
}
