package unnamed;

/**
 * A shape's fill: its colour (RGB), or null for no fill.
 */
public class FillInfo {
    public Integer color;

    public FillInfo(Integer color) {
        this.color = color;
    }
}
