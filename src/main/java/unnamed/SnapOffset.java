package unnamed;

/** How far the sheet scrolls when a dragged drawing nears the view's edge. */
public class SnapOffset {

    private final int offsetX;
    private final int offsetY;

    public SnapOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
