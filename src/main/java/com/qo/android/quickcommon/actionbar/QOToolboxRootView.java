/*
 * A popup root view that sends the hardware Menu key to a listener: once one is set with
 * setOnMenuBtnPressListsner, a Menu key-down reaches it and is consumed. Other keys, and the Menu
 * key while no listener is set, go to the superclass.
 */
package com.qo.android.quickcommon.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Root view of the action bar popup: the Menu key goes to its menu-press listener (the bar).
 */
public class QOToolboxRootView extends com.qo.android.quickcommon.popuptoolbox.QOToolboxRootView {

    public interface OnMenuPressListener {
        void onMenuBtnPressed();
    }

    private OnMenuPressListener menuPressListener;

    public QOToolboxRootView(Context context) {
        super(context);
    }

    public QOToolboxRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuBtnPressListsner(OnMenuPressListener listener) {
        menuPressListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the key reaching the superclass or the activity.
        if (keyCode == KeyEvent.KEYCODE_MENU && menuPressListener != null) {
            menuPressListener.onMenuBtnPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
