package unnamed;

/** Told when a picker's back tab (or the back key) is used. */
public interface BackListener {
    void onBack();
}
