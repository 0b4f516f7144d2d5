package unnamed;

/**
 * Sets a shape's fill: type 0 is no fill, 1 a solid fill.
 */
public interface FillControl {
    void setFillType(int type);

    void setFillColor(int color);
}
