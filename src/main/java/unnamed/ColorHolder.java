package unnamed;

/**
 * The font colour chosen in the font format dialog (RGB), or null for none yet.
 */
public class ColorHolder {
    public Integer color;
}
