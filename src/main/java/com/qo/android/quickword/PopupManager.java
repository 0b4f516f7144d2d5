package com.qo.android.quickword;

import android.view.MotionEvent;
import android.view.View;

/**
 * The editor's toolbox shown under the page (one at a time), and where the last tap on the page
 * was, which a toolbox opened later is placed by.
 */
public class PopupManager {

    private View shown;
    private float lastTapX;
    private float lastTapY;

    public void show(View toolbox) {
        dismiss();
        toolbox.setVisibility(View.VISIBLE);
        shown = toolbox;
    }

    public boolean isShowing() {
        return shown != null && shown.getVisibility() == View.VISIBLE;
    }

    public View getShown() {
        return isShowing() ? shown : null;
    }

    public void dismiss() {
        if (shown != null) {
            shown.setVisibility(View.GONE);
        }
        shown = null;
    }

    public void onTap(MotionEvent event) {
        lastTapX = event.getX();
        lastTapY = event.getY();
    }

    public float getLastTapX() {
        return lastTapX;
    }

    public float getLastTapY() {
        return lastTapY;
    }
}
