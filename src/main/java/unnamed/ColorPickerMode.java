package unnamed;

/**
 * How a colour picker offers its colours.
 */
public enum ColorPickerMode {
    PALETTE_MODE
}
