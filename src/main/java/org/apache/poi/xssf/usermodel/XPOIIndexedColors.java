package org.apache.poi.xssf.usermodel;

import java.util.HashMap;

/**
 * The workbook's indexed colour palette: the 64 default colours, or the palette a workbook
 * carries in styles.xml (then written back).
 */
public class XPOIIndexedColors {

    private static final int[] DEFAULTS = {0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF,
            0x00FFFF, 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF, 0x800000,
            0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080, 0x9999FF, 0x993366, 0xFFFFCC,
            0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF, 0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080,
            0x800000, 0x008080, 0x0000FF, 0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF,
            0xFFCC99, 0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696, 0x003366,
            0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333};

    private static final XPOIIndexedColors INSTANCE = new XPOIIndexedColors();
    private static final HashMap<Integer, XPOIColor> colors = new HashMap<>();
    /** Set when the workbook carries its own palette. */
    public boolean custom;

    static {
        reset();
    }

    public static XPOIIndexedColors getInstance() {
        return INSTANCE;
    }

    /** Whether the palette is the workbook's own, to be written back. */
    public boolean isCustom() {
        return custom;
    }

    public static HashMap<Integer, XPOIColor> getColors() {
        return colors;
    }

    public static void reset() {
        colors.clear();
        for (int i = 0; i < DEFAULTS.length; i++) {
            colors.put(i, new XPOIColor(0xFF000000 | DEFAULTS[i]));
        }
        INSTANCE.custom = false;
    }
}
