package unnamed;

/** Told when a colour picker's mode changes. */
public interface ColorPickerModeListener {

    void onColorPickerModeChanged(ColorPickerMode mode);
}
