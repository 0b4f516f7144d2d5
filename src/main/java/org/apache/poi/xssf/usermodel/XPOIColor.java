package org.apache.poi.xssf.usermodel;

/**
 * A colour of the spreadsheet model (the app's own, not Apache POI's). Only its type is named
 * here (ColorListener); the members the style-sheet writer reads come with the spreadsheet editor.
 */
public class XPOIColor {
}
