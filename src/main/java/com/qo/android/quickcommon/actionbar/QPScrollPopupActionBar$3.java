package com.qo.android.quickcommon.actionbar;

import android.view.View;

/**
 * A long press on a presentation bar item shows its title.
 */
class QPScrollPopupActionBar$3 implements View.OnLongClickListener {

    private QPScrollPopupActionBar bar;
    private int itemId;

    QPScrollPopupActionBar$3(QPScrollPopupActionBar bar, int itemId) {
        this.bar = bar;
        this.itemId = itemId;
    }

    @Override
    public boolean onLongClick(View v) {
        bar.showToast(itemId);
        return true;
    }
}
