package com.lormelio.mx.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The tablet file manager's pane that holds its list and scrolls sideways on narrow screens. */
public class FileHorizontalScrollView extends HorizontalScrollView {

    public FileHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
