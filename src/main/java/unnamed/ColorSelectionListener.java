package unnamed;

/**
 * Told the colour picked in a colour picker (0 for "no colour").
 */
public interface ColorSelectionListener {
    void onColorSelected(int color);
}
