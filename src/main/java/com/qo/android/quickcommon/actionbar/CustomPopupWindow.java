package com.qo.android.quickcommon.actionbar;

import android.view.View;
import android.widget.PopupWindow;

import unnamed.BasePopup;

/**
 * The action bars' name for the editor's popup window (BasePopup): window is its popup window,
 * preShow makes it ready to show and measures its content as it is then.
 */
public abstract class CustomPopupWindow extends BasePopup {

    protected PopupWindow window;

    public CustomPopupWindow(View anchor) {
        super(anchor);
        window = popupWindow;
    }

    protected void preShow() {
        updateLayout();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        window.getContentView().measure(unspecified, unspecified);
    }
}
