package unnamed;

import android.graphics.Rect;

/** Where a drawing was last drawn, in the cell area's pixels. */
public class CellPictureHolder {

    public Rect bounds;
}
