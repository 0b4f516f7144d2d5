package org.apache.poi.xssf.usermodel;

/** The top edge of a cell border. */
public class XPOITopBorder extends XPOILeftBorder {
}
