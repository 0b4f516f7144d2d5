/*
 * Dismisses the given popup's window when a touch lands outside it, and returns false for every
 * other touch so normal handling goes on.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.view.MotionEvent;
import android.view.View;

import unnamed.BasePopup;

public class DismissOnOutsideTouchListener implements View.OnTouchListener {
    private BasePopup popup;

    public DismissOnOutsideTouchListener(BasePopup basePopup) {
        this.popup = basePopup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        this.popup.popupWindow.dismiss();
        // Returning true marks the outside touch as consumed.
        return true;
    }
}
