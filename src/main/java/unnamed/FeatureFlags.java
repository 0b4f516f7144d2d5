package unnamed;

/**
 * The app's feature flags. A flag that guards one of the app's jobs is on: editing, the toolbox
 * refresh and fill-in; bit 0 of getFlags keeps the scratch bitmap of BitmapCache. A test may turn
 * one off.
 */
public final class FeatureFlags {

    public static final FeatureFlags INSTANCE = new FeatureFlags();
    public boolean editingEnabled = true;
    public boolean refreshEnabled = true;
    public boolean initerEnabled = true;

    /** Bit 0: the scratch bitmap of BitmapCache is kept. */
    private static int flags = 1;

    public boolean isEnabled() {
        return editingEnabled;
    }

    public static int getFlags() {
        return flags;
    }
}
