package unnamed;

/**
 * A toolbox control of an editor (the drag toolbox of a phone, the format toolbox of a tablet),
 * with the colour picker its tabs open: the colours picked go to its colour listeners.
 */
public interface Toolbox {

    ColorPicker getColorPicker();

    void addColorChangeListener(ColorChangeListener listener);

    void removeColorChangeListener(ColorChangeListener listener);

    int getColorPickerHeight();
}
