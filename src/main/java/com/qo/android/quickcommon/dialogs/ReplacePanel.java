package com.qo.android.quickcommon.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The find and replace panel above the sheet; it opens and closes without animation. */
public class ReplacePanel extends LinearLayout {

    public ReplacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    /** Whether the panel is closing; it closes at once, so never. */
    public boolean isShrinking() {
        return false;
    }

    public void open() {
        setVisibility(VISIBLE);
    }

    public void close() {
        setVisibility(GONE);
    }
}
