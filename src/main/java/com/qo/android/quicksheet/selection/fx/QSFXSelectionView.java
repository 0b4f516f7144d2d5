/*
 * Draws the base selection, then outlines the range that QSFXSelectionControl.updateHandles last
 * stored in lastSelection; overridden hooks set a 3-pixel stroke paint, a translucent fill paint
 * of the same color and a small handle bitmap.
 */
package com.qo.android.quicksheet.selection.fx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qo.android.base.ResourceHelper;

import unnamed.CellRange;
import unnamed.SelectionView;

/**
 * Selection view that additionally outlines the last selection of its
 * {@link QSFXSelectionControl}.
 */
public class QSFXSelectionView extends SelectionView {

    /**
     * Creates the selection view.
     *
     * @param context The mobile context.
     */
    public QSFXSelectionView(Context context) {
        super(context);
    }

    @Override
    protected final void initPaint() {
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Style.STROKE);
        this.strokePaint.setStrokeWidth(3.0f);
        this.strokePaint.setColor(0xFF84A9FF);
    }

    @Override
    protected final void loadHandleBitmap(Context context) {
        Drawable d = context.getResources().getDrawable(ResourceHelper.getDrawableId("drag_formula_point_small"));
        // Any other drawable type leaves handleBitmap as it was.
        if (d instanceof BitmapDrawable) {
            this.handleBitmap = ((BitmapDrawable) d).getBitmap();
        }
    }

    @Override
    public final void drawSelection(Canvas canvas) {
        super.drawSelection(canvas);

        // The cast requires the owning control to be a QSFXSelectionControl; lastSelection stays
        // null until updateHandles runs, and then nothing extra is outlined.
        final CellRange saveSel = ((QSFXSelectionControl) this.control).lastSelection;

        if (saveSel != null) {
            Rect mergedRect = null;
            int scrollX = this.control.getScrollX();
            int scrollY = this.control.getScrollY();
            mergedRect = this.control.computeRect(saveSel);
            // computeRect added the grid scroll; subtracting the host scroll moves the rectangle
            // into view coordinates.
            mergedRect.offset(-scrollX, -scrollY);

            this.drawOutline(canvas, mergedRect, this.strokePaint);
        }
    }

    @Override
    protected final void initFillPaint() {
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Style.FILL);
        // Alpha 0x40 is 64 of 255, about a quarter opacity, over the stroke's color.
        this.fillPaint.setColor(0x4084A9FF);
    }
}
