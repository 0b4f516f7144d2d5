package unnamed;

/**
 * The app's feature flags. A flag that guards one of the app's jobs is on.
 */
public final class FeatureFlags {

    /** Bit 0: the scratch bitmap of BitmapCache is kept. */
    private static int flags = 1;

    public static int getFlags() {
        return flags;
    }
}
