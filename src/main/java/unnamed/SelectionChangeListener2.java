package unnamed;

/**
 * Told the index of the item now current (-1 for none).
 */
public interface SelectionChangeListener2 {
    void onSelectionChanged(int index);
}
