package unnamed;

import android.content.res.Resources;

/** Whether the editors' editing features are on, and whether the screen is a tablet's. */
public final class FeatureCheck {

    private FeatureCheck() {
    }

    public static boolean isEnabled() {
        return FeatureFlags.INSTANCE.isEnabled();
    }

    public static boolean isLargeScreen(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }
}
