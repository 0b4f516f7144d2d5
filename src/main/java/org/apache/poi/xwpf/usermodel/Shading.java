package org.apache.poi.xwpf.usermodel;

import java.io.Serializable;

/**
 * The shading of a cell: its fill colour as hex digits, or "auto".
 */
public class Shading implements Serializable, Cloneable {

    private String fill;

    public Shading() {
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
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
