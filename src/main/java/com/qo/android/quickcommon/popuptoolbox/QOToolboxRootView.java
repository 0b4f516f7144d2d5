/*
 * Root layout of the popup toolbar that turns a MENU key press into a dismissal through its
 * callback, so the key closes the toolbox; all other keys take normal handling.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import unnamed.BackgroundUpdatable;

public class QOToolboxRootView extends RelativeLayout {
    /**
     * Set by QOScrollPopupToolbox to itself when the view is inflated.
     */
    BackgroundUpdatable callback;

    public QOToolboxRootView(Context context) {
        super(context);
    }

    public QOToolboxRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QOToolboxRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;
        // The MENU key press is consumed even when callback is null.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (this.callback != null)
                this.callback.dismiss();
            bResult = true;
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }
}
