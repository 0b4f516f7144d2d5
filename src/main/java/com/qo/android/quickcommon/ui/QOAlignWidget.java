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
 * Shows a text placed left, centred or right (or justified), and the four alignment icons.
 * Dragging the text, or tapping an icon, picks the alignment (1 left, 2 centre, 3 right, 5 justify).
 */
public class QOAlignWidget extends View {

    public static final int LEFT = 1, CENTER = 2, RIGHT = 3, JUSTIFY = 5;
    public AlignChangeListener listener;
    public BitmapDrawable leftIcon;
    public BitmapDrawable centerIcon;
    public BitmapDrawable rightIcon;
    public BitmapDrawable justifyIcon;
    public float textSize = 15;
    public String hintText = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int align = LEFT;

    public QOAlignWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlign(int align) {
        this.align = align;
        invalidate();
    }

    public int getAlign() {
        return align;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int third = getWidth() / 3;
            boolean onIcons = event.getY() > getHeight() * 2 / 3f;
            int picked = onIcons && event.getX() > getWidth() * 3 / 4f ? JUSTIFY
                    : event.getX() < third ? LEFT : event.getX() < 2 * third ? CENTER : RIGHT;
            if (picked != align) {
                setAlign(picked);
                if (listener != null) {
                    listener.onNewAlign(picked);
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(textSize * getResources().getDisplayMetrics().density);
        float w = paint.measureText(hintText);
        float x = align == CENTER ? (getWidth() - w) / 2 : align == RIGHT ? getWidth() - w - 4 : 4;
        canvas.drawText(hintText, x, getHeight() / 3f, paint);
        BitmapDrawable[] icons = {leftIcon, centerIcon, rightIcon, justifyIcon};
        int size = getHeight() / 3;
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                int left = i * getWidth() / 4;
                icons[i].setBounds(left, getHeight() - size, left + size, getHeight());
                icons[i].draw(canvas);
            }
        }
    }
}
