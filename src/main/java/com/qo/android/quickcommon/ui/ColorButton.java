package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/** A button showing a colour swatch under its label. */
public class ColorButton extends Button {

    private final Paint paint = new Paint();
    private int color;

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    /** Sets the colour and shows it. */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** Sets the colour; it shows at the next drawing. */
    public void justSetColor(int color) {
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (color != 0) {
            paint.setColor(color);
            canvas.drawRect(getPaddingLeft(), getHeight() - getPaddingBottom() - 6, getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), paint);
        }
    }
}
