package unnamed;

import android.content.res.Resources;

/**
 * The screen's kind.
 */
public final class ScreenInfo {

    private ScreenInfo() {
    }

    /** A screen at least 600 dp across its narrow side. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
