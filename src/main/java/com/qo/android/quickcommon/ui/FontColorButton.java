package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The button of the font colour.
 */
public class FontColorButton extends ColorButton {

    public FontColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
