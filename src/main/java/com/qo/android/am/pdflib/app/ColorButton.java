/*
 * Draws a square swatch for one color in a ColorPickerDialog. Lifting a finger or pressing the
 * trackball copies the color into the dialog's shared selectedColor, takes focus, invalidates the
 * dialog's table and then calls the dialog's onColorSelected. Every swatch decides in onDraw
 * whether it is selected by comparing its own color with selectedColor, so swatches with equal
 * colors highlight together. The size comes from the dialog's colorSize.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

class ColorButton extends View {
    final ColorPickerDialog owner;

    /**
     * Protected so NoColorButton can compare it with the selection in its own drawing.
     */
    protected int color;

    public ColorButton(final ColorPickerDialog owner, Context context, int aColor) {
        super(context);
        this.owner = owner;
        color = aColor;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void select() {
        owner.selectedColor = color;
        requestFocus();
        // The whole table is invalidated, not just this view, so the previously selected swatch
        // redraws without its orange ring.
        owner.tableLayout.invalidate();
        owner.onColorSelected();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // The 6-pixel inset leaves room for the 8-pixel selection stroke, which is centred on the
        // rect edge and reaches 4 pixels outward.
        rect.inset(6, 6);

        // The ring is drawn before the fill, so the fill covers its inner half and only the outer
        // band around the swatch stays orange.
        if (color == owner.selectedColor) {
            p.setColor(0xffff9900);
            p.setStrokeWidth(8);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rect, 5, 5, p);
        }

        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, 5, 5, p);

        p.setColor(Color.WHITE);
        p.setStrokeWidth(2);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, 5, 5, p);

        if (hasFocus()) {
            p.setColor(0xffffcc00);
            p.setStrokeWidth(2);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rect, 5, 5, p);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(owner.colorSize, owner.colorSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN is consumed by returning true so that the later ACTION_UP is delivered here.
        // Other actions such as move or cancel fall back to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            select();
            return true;
        } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // A trackball press selects but still passes the event to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            select();
        return super.onTrackballEvent(event);
    }
}
