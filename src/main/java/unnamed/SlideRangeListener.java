package unnamed;

/**
 * Told which items of a scrolled strip came into view and which left it (inclusive ranges).
 */
public interface SlideRangeListener {
    void onRangeShown(int first, int last);

    void onRangeHidden(int first, int last);
}
