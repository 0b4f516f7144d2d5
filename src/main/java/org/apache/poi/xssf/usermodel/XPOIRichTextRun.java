package org.apache.poi.xssf.usermodel;

/**
 * One run of a cell's rich text (the app's own spreadsheet model, not Apache POI's). Nothing reads
 * a member of it yet: a RichTextHolder only collects the runs.
 */
public class XPOIRichTextRun {
}
