package org.apache.poi.xssf.usermodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The font table of the open workbook. A cell format's fontId is a position in it.
 */
public class XPOIFontsContainer {

    private static final XPOIFontsContainer INSTANCE = new XPOIFontsContainer();
    private static final List<XPOIFont> fonts = new ArrayList<>();

    public static XPOIFontsContainer getInstance() {
        return INSTANCE;
    }

    public static int getCount() {
        return fonts.size();
    }

    public static XPOIFont get(int index) {
        return fonts.get(index);
    }

    /** The index of a font with these attributes, added when there is none. */
    public static int indexOf(XPOIFont font) {
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).sameAs(font)) {
                return i;
            }
        }
        fonts.add(font);
        return fonts.size() - 1;
    }

    public static void add(XPOIFont font) {
        fonts.add(font);
    }

    public static void clear() {
        fonts.clear();
    }
}
