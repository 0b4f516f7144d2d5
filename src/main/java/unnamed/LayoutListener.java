package unnamed;

/**
 * Told each time a layout has placed its children.
 */
public interface LayoutListener {

    void onLayoutChanged();
}
