package unnamed;

/**
 * The app's feature switches. Editing and the toolbox refresh and fill-in are on; a test may turn
 * one off.
 */
public final class FeatureFlags {

    public static final FeatureFlags INSTANCE = new FeatureFlags();
    public boolean editingEnabled = true;
    public boolean refreshEnabled = true;
    public boolean initerEnabled = true;

    public boolean isEnabled() {
        return editingEnabled;
    }

    /** The switches as bits: editing 1, refresh 2, fill-in 4. */
    public static int getFlags() {
        return (INSTANCE.editingEnabled ? 1 : 0) | (INSTANCE.refreshEnabled ? 2 : 0) | (INSTANCE.initerEnabled ? 4 : 0);
    }
}
