package unnamed;

/**
 * The fill colour chosen in the shape format dialog (RGB), or null for no fill.
 */
public class ShapeFormatSettings {
    public Integer color;
}
