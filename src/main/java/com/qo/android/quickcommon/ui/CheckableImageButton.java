package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A toolbox button that stays pressed (checked) until tapped again, e.g. bold or justify.
 */
public class CheckableImageButton extends CompoundButton {

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Unchecks the button. */
    public void reset() {
        setChecked(false);
    }
}
