package org.apache.poi.xssf.usermodel;

/** One border of the workbook's border table: its four edges, each null when absent. */
public class XPOICellBorders {

    public XPOILeftBorder left;
    public XPOIRightBorder right;
    public XPOITopBorder top;
    public XPOIBottomBorder bottom;

    public XPOILeftBorder getLeft() {
        return left;
    }

    public XPOIRightBorder getRight() {
        return right;
    }

    public XPOITopBorder getTop() {
        return top;
    }

    public XPOIBottomBorder getBottom() {
        return bottom;
    }
}
