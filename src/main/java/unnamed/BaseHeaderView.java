/*
 * Abstract header strip whose onDraw hands all drawing to the subclass's drawHeader. It keeps the
 * given HeaderControl and anti-aliased paints with fixed ARGB colours, which subclasses reach
 * through the getters; the label paint is one shared instance that getTextPaint reconfigures on
 * each call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** The drawing of a header strip: its paints and its header control. */
public abstract class BaseHeaderView extends View {

    protected final HeaderControl control;
    protected final Paint markPaint = paint(0xFF2060C0);
    private final Paint background = paint(0xFFEEEEEE);
    private final Paint line = paint(0xFFB0B0B0);
    private final Paint selection = paint(0xFFC8D8F0);
    private final Paint text = paint(0xFF333333);

    protected BaseHeaderView(Context context, HeaderControl control) {
        super(context);
        this.control = control;
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    public abstract void drawHeader(Canvas canvas);

    protected abstract boolean hasMarkedNeighbour(int index);

    @Override
    protected void onDraw(Canvas canvas) {
        drawHeader(canvas);
    }

    protected Paint getBackgroundPaint() {
        return background;
    }

    protected Paint getLinePaint() {
        return line;
    }

    protected Paint getSelectionPaint() {
        return selection;
    }

    /**
     * Returns the same Paint object as getSelectionPaint, so a change made through one also shows
     * through the other.
     */
    protected Paint getHighlightPaint() {
        return selection;
    }

    /** The label paint; bold next to a marked index. */
    protected Paint getTextPaint(int index) {
        // Size and boldness are set on every call because the one Paint is shared by all indices;
        // e.g. at scaledDensity 2.0 the size is 11 × 2.0 = 22 px.
        text.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        text.setFakeBoldText(hasMarkedNeighbour(index));
        return text;
    }
}
