/*
 * Makes a header strip whose drawHeader runs the view's own onDraw, and whose marked neighbours
 * are exactly the indexes a subclass reports as separators.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A header strip that draws itself in onDraw and marks separators. */
public abstract class HeaderView extends BaseHeaderView {

    protected final Paint separatorPaint = new Paint();

    protected HeaderView(Context context, HeaderControl control) {
        super(context, control);
        // A fixed opaque colour for separator lines.
        separatorPaint.setColor(0xFF606060);
    }

    protected abstract boolean isSeparatorAt(int index);

    @Override
    public void drawHeader(Canvas canvas) {
        onDraw(canvas);
    }

    @Override
    protected boolean hasMarkedNeighbour(int index) {
        return isSeparatorAt(index);
    }
}
