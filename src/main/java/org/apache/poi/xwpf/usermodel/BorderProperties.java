package org.apache.poi.xwpf.usermodel;

import java.io.Serializable;

import org.apache.poi.commonxml.model.XPOIStubObject;

/**
 * One border of a table or cell: its kind (val), width in eighths of a point, spacing and colour.
 */
public class BorderProperties implements Serializable, Cloneable {

    public String val;
    /** Null where the border has none (it is written back without it). */
    public Integer size;
    public Integer space;
    public String color;

    public BorderProperties(String val, int size, String color) {
        this.val = val;
        this.size = size;
        this.color = color;
    }

    /** Reads the border element; a size or space that is not a number throws. */
    public BorderProperties(XPOIStubObject border) {
        val = border.getAttribute("val");
        String sz = border.getAttribute("sz");
        size = sz == null ? null : Integer.valueOf(sz);
        String sp = border.getAttribute("space");
        space = sp == null ? null : Integer.valueOf(sp);
        color = border.getAttribute("color");
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
