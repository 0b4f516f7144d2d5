package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows a colour (0: none) behind its label, in a text colour that stays readable.
 */
public class ColorButton extends Button {

    private int color;

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(color == 0 ? Color.LTGRAY : color);
        int shown = color == 0 ? Color.LTGRAY : color;
        boolean dark = Color.red(shown) * 299 + Color.green(shown) * 587 + Color.blue(shown) * 114 < 128000;
        setTextColor(dark ? Color.WHITE : Color.BLACK);
    }
}
