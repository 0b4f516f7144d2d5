package org.apache.poi.xssf.usermodel;

/** The bottom edge of a cell border. */
public class XPOIBottomBorder extends XPOILeftBorder {
}
