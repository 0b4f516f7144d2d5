package unnamed;

/**
 * Told of changes to the list of slides.
 */
public interface SlideListener {
    void onRangeMoved(int firstIdx, int count);

    void onRangeChanged(int firstIdx, int count);

    void onItemInserted(int idx);

    void onItemRemoved(int idx);
}
