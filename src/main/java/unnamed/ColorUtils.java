package unnamed;

/**
 * Colours as the document's XML writes them.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** The colour as hex digits: RRGGBB, or AARRGGBB with alpha. */
    public static String colorOf(int color, boolean withAlpha) {
        return withAlpha ? String.format("%08X", color) : String.format("%06X", color & 0xFFFFFF);
    }
}
