package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows a colour as a filled square in its centre, under its label.
 */
public class QOCenterFilledButtonView extends Button {

    private int color;
    private final Paint paint = new Paint();

    public QOCenterFilledButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) / 3;
        paint.setColor(0xFF000000 | color);
        canvas.drawRect((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f, paint);
        super.onDraw(canvas);
    }
}
