package unnamed;

/**
 * Told the colour chosen in a toolbox's colour picker.
 */
public interface ColorChangeListener {
    void onColorChanged(int red, int green, int blue);
}
