package unnamed;

import android.graphics.Rect;

/**
 * A drawing picked by a tap: its kind (1 a chart or picture), its key (the drawing's hash code,
 * the key of the picture registry), its bounds in view pixels and its sheet.
 */
public class TouchSelectionEvent {

    public final int type;
    public final int key;
    public final Rect bounds;
    public final int sheetId;

    public TouchSelectionEvent(int type, int key, Rect area, int sheetId) {
        this.type = type;
        this.key = key;
        this.bounds = new Rect(area);
        this.sheetId = sheetId;
    }

    /** Sets the bounds from a top, left, height and width. */
    public void setBounds(int top, int left, int height, int width) {
        bounds.set(left, top, left + width, top + height);
    }
}
