/*
 * Holds a table row's height, height rule, leading width and count of leading grid columns.
 * parseChildren reads only gridBefore from the parsed children; the other values come through
 * setters. copy and clone produce a field-by-field copy.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

import unnamed.QName;

public class TableRowProperties extends XPOIStubObject {


    private int height;
    private int heightRule;
    private int widthBefore = 0;
    private int gridBefore = 0;
    private String cnfStyle;


    public TableRowProperties() {
        super();
    }

    public TableRowProperties(final XmlPullParser xmlPullParser) {
        super(xmlPullParser);
    }

    public final int getWidthBefore() {
        return widthBefore;
    }

    /**
     * super.clone() copies each field; the fields declared here are ints and a String, so they
     * need no further copying.
     */
    public final TableRowProperties copy() {
        try {
            return (TableRowProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Wow, we don't implement Cloneable?", e);
        }
    }

    @Override
    public final void parseChildren() {
        super.parseChildren();

        final QName GRIDBEFORE =
                QName.get("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "gridBefore");
        if (children != null) {
            for (XPOIStubObject st : (List<XPOIStubObject>) children) {
                // The val attribute must be an integer string: "2" sets gridBefore to 2, while a
                // non-numeric value throws NumberFormatException out of this method before
                // finishParsing runs. A missing val leaves gridBefore at 0, and when gridBefore
                // children repeat, the last one wins.
                if (GRIDBEFORE.equals(st.getTagName()) && st.getAttribute("val") != null) {
                    gridBefore = Integer.parseInt(st.getAttribute("val"));
                    continue;
                }
            }
        }

        finishParsing();
    }

    public final void setWidthBefore(int widthBefore) {
        this.widthBefore = widthBefore;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getHeightRule() {
        return heightRule;
    }

    public final void setHeightRule(int heightRule) {
        this.heightRule = heightRule;
    }

    public final int getGridBefore() {
        return gridBefore;
    }

    public final void setGridBefore(int gridBefore) {
        this.gridBefore = gridBefore;
    }

    @Override
    public Object clone() {
        return copy();
    }


    @Override
    public final void setCnfStyle(String cnfStyle) {
        this.cnfStyle = cnfStyle;
    }
}
