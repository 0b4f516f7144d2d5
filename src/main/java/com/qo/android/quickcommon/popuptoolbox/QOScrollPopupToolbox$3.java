package com.qo.android.quickcommon.popuptoolbox;

import android.view.View;

class QOScrollPopupToolbox$3 implements View.OnClickListener {
    private QOScrollPopupToolbox toolbox;
    private int id;

    QOScrollPopupToolbox$3(QOScrollPopupToolbox toolbox, int id) {
        this.toolbox = toolbox;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        // The bar is dismissed before the listener runs, so the handler works with it already
        // closed.
        this.toolbox.close();
        if (this.toolbox.listener != null) {
            this.toolbox.listener.onToolboxItemClicked(this.id);
        }
    }
}
