package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The font colour button; black until a colour is picked. */
public class FontColorButton extends ColorButton {

    public FontColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        justSetColor(0xFF000000);
    }
}
