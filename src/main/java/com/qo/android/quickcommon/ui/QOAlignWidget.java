package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.AlignChangeListener;

/**
 * A 3×3 grid for the alignment of a paragraph: columns left, centre, right; rows top, middle,
 * bottom. Codes 1-9 run down each column (1 left-top, 2 left-middle, ... 9 right-bottom); with
 * justify checked a row gives 10 (top), 13 (middle) or 12 (bottom). 0 is no alignment. A tap picks
 * a cell and tells the listener. The chosen cell shows its column's icon (justify: the justify
 * icon) when the host gives icons; the hint, when given, is written under the grid.
 */
public class QOAlignWidget extends View {

    public AlignChangeListener listener;
    public int alignment;
    public boolean checked;
    public BitmapDrawable leftIcon;
    public BitmapDrawable centerIcon;
    public BitmapDrawable rightIcon;
    public BitmapDrawable justifyIcon;
    public float textSize;
    public String hintText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QOAlignWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        checked = alignment >= 10;
        invalidate();
    }

    public void setAlign(int alignment) {
        setAlignment(alignment);
    }

    /** The row (0 top, 1 middle, 2 bottom) and column (-1 for justify) of the code. */
    private static int rowOf(int code) {
        return code == 10 ? 0 : code == 13 ? 1 : code == 12 ? 2 : (code - 1) % 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = Math.min(2, Math.max(0, (int) (event.getX() * 3 / getWidth())));
            int row = Math.min(2, Math.max(0, (int) (event.getY() * 3 / getHeight())));
            int code = checked ? new int[] {10, 13, 12}[row] : column * 3 + row + 1;
            setAlignment(code);
            if (listener != null) {
                listener.onNewAlign(code);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        for (int column = 0; column < 3; column++) {
            for (int row = 0; row < 3; row++) {
                boolean on = alignment != 0 && row == rowOf(alignment) && (checked || column == (alignment - 1) / 3);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(!isEnabled() ? 0xFFE0E0E0 : on ? 0xFF1E90FF : 0xFFFFFFFF);
                canvas.drawRect(column * w, row * h, (column + 1) * w, (row + 1) * h, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF808080);
                canvas.drawRect(column * w, row * h, (column + 1) * w, (row + 1) * h, paint);
                BitmapDrawable icon = checked ? justifyIcon : new BitmapDrawable[] {leftIcon, centerIcon, rightIcon}[column];
                if (on && icon != null) {
                    icon.setBounds((int) (column * w), (int) (row * h), (int) ((column + 1) * w), (int) ((row + 1) * h));
                    icon.draw(canvas);
                }
            }
        }
        if (hintText != null && isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF404040);
            paint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(hintText, 2, getHeight() - 4, paint);
        }
    }
}
