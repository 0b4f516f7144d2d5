package unnamed;

/** A colour picker a tab can open and preset. */
public interface ColorPicker {

    void addColorPickerModeChangeListener(ColorPickerModeListener listener);

    void setColorPickerSelectedColorNoNotify(int color);

    void setColorPickerMode(ColorPickerMode mode);

    void showColorPicker();
}
