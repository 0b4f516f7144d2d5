package unnamed;

/**
 * Told the index of the item now current (-1 for none).
 */
public interface SelectedIndexListener {
    void onSelectionChanged(int index);
}
