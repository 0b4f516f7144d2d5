package unnamed;

/** Told of the colour picked in a toolbox's colour picker. */
public interface ColorChangeListener {

    void onColorChanged(int red, int green, int blue);
}
