package com.qo.android.quickword;

import android.view.View;

/**
 * The magnifier over the page view, while a long press holds.
 */
public class Magnifier {

    private final View view;
    private android.widget.Magnifier platform;
    private boolean shown;
    private boolean follow;

    Magnifier(View view) {
        this.view = view;
    }

    public void show() {
        shown = true;
    }

    /** Shows the magnified page at the point; follow keeps it with the finger. */
    public void moveTo(float x, float y, boolean follow) {
        if (platform == null) {
            platform = new android.widget.Magnifier(view);
        }
        this.follow = follow;
        platform.show(x, y);
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isFollowing() {
        return follow;
    }

    public void dismiss() {
        shown = false;
        if (platform != null) {
            platform.dismiss();
        }
    }
}
