package unnamed;

/** A format toolbox: a colour picker whose picks go to its colour listeners. */
public interface Toolbox extends ColorPicker {

    void addColorChangeListener(ColorChangeListener listener);

    void removeColorChangeListener(ColorChangeListener listener);

    int getColorPickerHeight();
}
