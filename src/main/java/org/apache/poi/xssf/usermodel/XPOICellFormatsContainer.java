package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;
import java.util.List;

import unnamed.CellFormat;

/** The cell formats (cellXfs) of the open workbook. A cell's style index is a position in it. */
public class XPOICellFormatsContainer {

    private static final List<CellFormat> formats = new ArrayList<>();

    public static int getCount() {
        return formats.size();
    }

    public static CellFormat get(int index) {
        return index >= 0 && index < formats.size() ? formats.get(index) : formats.get(0);
    }

    /** The index of a format equal to this one, added when there is none. */
    public static int indexOf(CellFormat format) {
        int i = formats.indexOf(format);
        if (i >= 0) {
            return i;
        }
        formats.add(format);
        return formats.size() - 1;
    }

    /** Appends a format as read, keeping its position even when an equal one exists. */
    public static void add(CellFormat format) {
        formats.add(format);
    }

    public static void clear() {
        formats.clear();
    }
}
