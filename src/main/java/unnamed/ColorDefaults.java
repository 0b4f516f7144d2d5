/*
 * Keeps five color values as process-wide static state, each with a getter and a reset method.
 */
package unnamed;

/**
 * Contains default colors.
 */
public final class ColorDefaults {

    private static int primaryColor = 0xff000000;

    private static int secondaryColor = 0xffffffff;

    private static int tertiaryColor = 0xff000000;

    private static int highlightColor = 0xffffffff; // Default is 0xffffffff;

    private static int shadowColor = 0xffffffff; // Default is 0xffffffff

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static void resetPrimaryColor() {
        // Each reset writes zero, and nothing in the class restores the initial value, so a reset
        // color stays zero for the rest of the process.
        primaryColor = 0x00000000;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static void resetSecondaryColor() {
        secondaryColor = 0x00000000;
    }

    public static int getTertiaryColor() {
        return tertiaryColor;
    }

    public static void resetTertiaryColor() {
        tertiaryColor = 0x00000000;
    }

    /**
     * @return the highlightColor
     */
    public static int getHighlightColor() {
        return highlightColor;
    }

    public static void resetHighlightColor() {
        highlightColor = 0x00000000;
    }

    public static int getShadowColor() {
        return shadowColor;
    }

    public static void resetShadowColor() {
        shadowColor = 0x00000000;
    }
}
