package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The button of the highlight colour (0: no highlight).
 */
public class HighlightColorButton extends ColorButton {

    public HighlightColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
