package com.qo.android.quickcommon.popuptoolbox;

import android.widget.PopupWindow;

class QOScrollPopupToolbox$1 implements PopupWindow.OnDismissListener {
    private QOScrollPopupToolbox toolbox;

    QOScrollPopupToolbox$1(QOScrollPopupToolbox toolbox) {
        this.toolbox = toolbox;
    }

    @Override
    public void onDismiss() {
        this.toolbox.menuShowing = false;
    }
}
