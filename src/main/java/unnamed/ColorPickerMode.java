package unnamed;

/** How a colour picker shows its colours: a palette of swatches, or a colour wheel. */
public enum ColorPickerMode {
    PALETTE_MODE, WHEEL_MODE
}
