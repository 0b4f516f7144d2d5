package org.apache.poi.xssf.usermodel;

/** One border of the workbook's border table: its four edges, each null when absent. */
public class XPOICellBorders {

    public XPOILeftBorder left;
    public XPOIRightBorder right;
    public XPOITopBorder top;
    public XPOIBottomBorder bottom;

    public XPOILeftBorder a_3() {
        return left;
    }

    public XPOIRightBorder a_27() {
        return right;
    }

    public XPOITopBorder a_28() {
        return top;
    }

    public XPOIBottomBorder a() {
        return bottom;
    }
}
