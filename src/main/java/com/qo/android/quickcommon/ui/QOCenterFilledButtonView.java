/*
 * Keeps a colour and shows it as a square, as wide and high as the text size, drawn as the
 * button's bottom compound drawable; colour 0 at construction shows black.
 */
package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows a colour as a filled square below its label.
 */
public class QOCenterFilledButtonView extends Button {

    private int color;

    public QOCenterFilledButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(0);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // OR-ing 0xFF000000 forces full alpha, so 0x00FF0000 draws opaque red while getColor still
        // returns 0x00FF0000.
        ColorDrawable square = new ColorDrawable(0xFF000000 | color);
        square.setBounds(0, 0, Math.round(getTextSize()), Math.round(getTextSize()));
        setCompoundDrawables(null, null, null, square);
    }
}
