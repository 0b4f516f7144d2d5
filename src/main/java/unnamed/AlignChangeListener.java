package unnamed;

/**
 * Told the alignment code chosen in a QOAlignWidget.
 */
public interface AlignChangeListener {
    void onNewAlign(int alignment);
}
