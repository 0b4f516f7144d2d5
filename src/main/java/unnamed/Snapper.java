package unnamed;

/** Scrolls the sheet one step towards an edge that a dragged drawing comes near. */
public class Snapper {

    public static final int STEP = 30;

    /** The scroll for the edges the drawing is near (top, left, bottom, right); null when none. */
    public static SnapOffset snap(boolean nearTop, boolean nearLeft, boolean nearBottom, boolean nearRight) {
        int dx = nearLeft ? -STEP : nearRight ? STEP : 0;
        int dy = nearTop ? -STEP : nearBottom ? STEP : 0;
        return dx == 0 && dy == 0 ? null : new SnapOffset(dx, dy);
    }
}
