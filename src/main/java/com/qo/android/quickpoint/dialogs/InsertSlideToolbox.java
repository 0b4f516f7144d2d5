package com.qo.android.quickpoint.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qo.android.quickcommon.tablettoolbox.BaseInsertShapesTabletToolbox;

/**
 * The tablet toolbox that holds the insert-slide page; it can follow its anchor view vertically.
 */
public class InsertSlideToolbox extends BaseInsertShapesTabletToolbox {

    private boolean followVertically;

    public InsertSlideToolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the theme; with a frame, the toolbox gets a border. */
    public void setTheme(int theme, boolean framed) {
        setTheme(theme);
        setPadding(framed ? 2 : 0, framed ? 2 : 0, framed ? 2 : 0, framed ? 2 : 0);
    }

    public void setFollowViewVertically(boolean follow) {
        followVertically = follow;
    }

    /** Sets the page; with show it is shown now; with scrollable the page scrolls (its own). */
    public void addTab(String tabTitle, View content, boolean show, boolean scrollable) {
        addTab(tabTitle, content, show);
    }

    @Override
    public void showInstantly(View anchor) {
        if (followVertically && anchor != null) {
            setY(anchor.getY());
        }
        super.showInstantly(anchor);
    }
}
