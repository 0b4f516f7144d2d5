package com.qo.android.quickword;

/**
 * The zoom steps a double tap goes through; past the last one it starts again at the first.
 */
public class ZoomLevels {

    private static final float[] LEVELS = {0.5f, 0.75f, 1f, 1.5f, 2f, 3f};
    private int current = 2;

    public int getCurrentIndex() {
        return current;
    }

    public float getZoomAt(int index) {
        return LEVELS[((index % LEVELS.length) + LEVELS.length) % LEVELS.length];
    }

    /** The current step is the last one at or below the zoom. */
    void setZoom(float zoom) {
        current = 0;
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i] <= zoom + 0.0001f) {
                current = i;
            }
        }
    }
}
