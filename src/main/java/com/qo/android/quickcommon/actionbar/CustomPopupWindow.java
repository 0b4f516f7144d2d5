package com.qo.android.quickcommon.actionbar;

import android.view.View;
import android.widget.PopupWindow;

import unnamed.BasePopup;

/**
 * The action bars' name for the editor's popup window (BasePopup): window is its popup window,
 * preShow makes it ready to show.
 */
public abstract class CustomPopupWindow extends BasePopup {

    protected PopupWindow window;

    public CustomPopupWindow(View anchor) {
        super(anchor);
        window = popupWindow;
    }

    protected void preShow() {
        updateLayout();
    }
}
