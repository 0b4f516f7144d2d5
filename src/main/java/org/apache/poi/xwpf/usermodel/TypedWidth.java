/*
 * Pairs an integer width with a unit string and converts both to and from RawWidth, where the unit
 * is a numeric code.
 */
package org.apache.poi.xwpf.usermodel;

import java.io.Serializable;

import unnamed.RawWidth;

public class TypedWidth implements Serializable, Cloneable {

    private Integer width;
    private String widthType;


    public TypedWidth() {
    }

    /**
     * Codes map 0 to "nil", 1 to "auto", 2 to "pct" and 3 to "dxa". A null raw gives width 0 and
     * "nil", and any other code leaves widthType null.
     */
    public TypedWidth(RawWidth raw) {
        width = raw != null ? (int) raw.value : 0;
        switch (raw != null ? raw.type : 0) {
            case 0:
                widthType = "nil";
                break;

            case 1:
                widthType = "auto";
                break;

            case 2:
                widthType = "pct";
                break;

            case 3:
                widthType = "dxa";
                break;
        }

    }

    public TypedWidth(String widthType) {
        width = 0;
        this.widthType = widthType;
    }

    public final RawWidth toRawWidth() {
        RawWidth w = new RawWidth();
        // Width must be set first, because the null Integer left by the no-argument constructor
        // cannot be unboxed. The value is cut to 16 bits, so 70000 becomes 4464.
        w.value = width.shortValue();
        if ("nil".equals(widthType)) {
            w.type = 0;
        } else if ("auto".equals(widthType)) {
            w.type = 1;
        } else if ("pct".equals(widthType)) {
            w.type = 2;
        } else if ("dxa".equals(widthType)) {
            w.type = 3;
        }
        return w;
    }

    public final Integer getWidth() {
        return width;
    }

    public final String getWidthType() {
        return widthType;
    }

    public final void setWidth(Integer width) {
        this.width = width;
    }

    public final void setWidthType(String widthType) {
        this.widthType = widthType;
    }


    /**
     * A shallow copy is enough because Integer and String are immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
