package com.qo.android.quickcommon.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A row of a font list: the font's name.
 */
public class FontListItem extends TextView {

    public FontListItem(Context context) {
        super(context);
    }

    public FontListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
