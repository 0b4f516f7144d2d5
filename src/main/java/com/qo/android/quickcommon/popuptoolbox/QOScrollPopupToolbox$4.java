package com.qo.android.quickcommon.popuptoolbox;

import android.view.View;

class QOScrollPopupToolbox$4 implements View.OnClickListener {
    private QOScrollPopupToolbox toolbox;
    private int id;

    QOScrollPopupToolbox$4(QOScrollPopupToolbox toolbox, int id) {
        this.toolbox = toolbox;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        this.toolbox.openVerticalToolbox(this.id);
    }
}
