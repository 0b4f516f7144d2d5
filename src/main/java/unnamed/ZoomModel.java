package unnamed;

/**
 * The zoom of a sheet in percent, stepped by the zoom buttons and set by pinching. The scale the
 * grid lays out with is the percent / 100.
 */
public class ZoomModel {

    public static final int MIN = 25;
    public static final int MAX = 400;
    private static final int[] STEPS = {25, 50, 75, 100, 125, 150, 200, 300, 400};

    /** The fit mode of the view; 0: actual size. */
    public int mode;
    private int zoom = 100;

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = Math.max(MIN, Math.min(MAX, zoom));
    }

    /** The zoom a fit mode starts from. */
    public int zoomForMode(int mode) {
        return 100;
    }

    /** One step up; false when already at the largest zoom. */
    public boolean zoomIn() {
        for (int step : STEPS) {
            if (step > zoom) {
                zoom = step;
                return true;
            }
        }
        return false;
    }

    /** One step down; false when already at the smallest zoom. */
    public boolean zoomOut() {
        for (int i = STEPS.length - 1; i >= 0; i--) {
            if (STEPS[i] < zoom) {
                zoom = STEPS[i];
                return true;
            }
        }
        return false;
    }

    public float getScale() {
        return zoom / 100f;
    }

    public int getZoomLevel() {
        return zoom;
    }
}
