package com.qo.android.quicksheet.chart.dialog;

import android.view.KeyEvent;
import android.view.View;

class ChartPickerTabletView$1 implements View.OnKeyListener
{
    private ChartPickerTabletView view;

    ChartPickerTabletView$1(final ChartPickerTabletView view) {
        this.view = view;
    }

    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
		// back key released
        if (keyEvent.getKeyCode() == 4 && keyEvent.getAction() == 1) {
            this.view.onClick(null);
            return true;
        }
		return false;
	}
}
