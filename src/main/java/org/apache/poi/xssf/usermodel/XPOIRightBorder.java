package org.apache.poi.xssf.usermodel;

/** The right edge of a cell border. */
public class XPOIRightBorder extends XPOILeftBorder {
}
