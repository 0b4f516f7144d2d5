/*
 * Renders a QSSelectionControl's selection onto a canvas in the cell area's coordinates.
 * drawSelection reads the range, its rectangle and the scroll from the control, then paints fill,
 * outline and handles in that order, so the outline and handles sit on top. The paints are built
 * once in the constructor, and control must be set before any drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.QSCellGridControl;
import com.qo.android.quicksheet.selection.base.QSSelectionControl;

/** Draws the selection over the cells: a tinted area, its outline and the four drag handles. */
public class SelectionView extends View {

    public QSSelectionControl control;
    public QSCellGridControl grid;
    public boolean invalidated;
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Bitmap handleBitmap;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectionView(Context context) {
        super(context);
        // These three methods are overridable and run from this constructor, so an override runs
        // before any subclass field is initialized.
        initPaint();
        initFillPaint();
        loadHandleBitmap(context);
        handlePaint.setColor(0xFF1E5EBE);
    }

    public void setControl(QSSelectionControl control) {
        this.control = control;
    }

    protected void initPaint() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(0xFF1E5EBE);
    }

    protected void initFillPaint() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // Same RGB as the outline with a low alpha byte, so the cells stay readable beneath the
        // tint.
        fillPaint.setColor(0x301E5EBE);
    }

    protected void loadHandleBitmap(Context context) {
        Drawable d = context.getResources().getDrawable(ResourceHelper.getDrawableId("selection_handle"));
        if (d instanceof BitmapDrawable) {
            handleBitmap = ((BitmapDrawable) d).getBitmap();
        }
    }

    protected void drawOutline(Canvas canvas, Rect rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }

    /** Draws the selection on a canvas whose origin is the cell area's top-left corner. */
    public void drawSelection(Canvas canvas) {
        CellRange selection = control.getSelection();
        if (selection == null) {
            return;
        }
        Rect rect = control.computeRect(selection);
        // computeRect gives sheet pixels; subtracting the scroll moves the rectangle into the cell
        // area's coordinates.
        rect.offset(-control.getScrollX(), -control.getScrollY());
        if (!selection.isSingleCell()) {
            canvas.drawRect(rect, fillPaint);
        }
        drawOutline(canvas, rect, strokePaint);
        SelectionHandles handles = control.getSelectionHandles();
        for (SelectionHandle handle : new SelectionHandle[] {handles.topHandle, handles.bottomHandle,
                handles.leftHandle, handles.rightHandle}) {
            // Each handle works out its own bounds, leaving one axis unscrolled for whole-row or
            // whole-column selections.
            Rect b = handle.getViewBounds(control.getScrollX(), control.getScrollY());
            if (handleBitmap != null) {
                canvas.drawBitmap(handleBitmap, null, b, null);
            } else {
                // Used when the drawable is not a BitmapDrawable and handleBitmap stayed null.
                canvas.drawOval(new android.graphics.RectF(b), handlePaint);
            }
        }
        // Cleared only after a full draw; the early return for no selection leaves it unchanged.
        invalidated = false;
    }
}
