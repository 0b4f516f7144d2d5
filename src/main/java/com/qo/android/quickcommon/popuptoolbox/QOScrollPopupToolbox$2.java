package com.qo.android.quickcommon.popuptoolbox;

import android.view.View;

class QOScrollPopupToolbox$2 implements View.OnLongClickListener {
    private QOScrollPopupToolbox toolbox;
    private int viewId;

    QOScrollPopupToolbox$2(QOScrollPopupToolbox toolbox, int viewId) {
        this.toolbox = toolbox;
        this.viewId = viewId;
    }

    @Override
    public boolean onLongClick(View v) {
        this.toolbox.showToastForItem(this.viewId);
        return true;
    }
}
