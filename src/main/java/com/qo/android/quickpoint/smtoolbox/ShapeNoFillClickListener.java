/*
 * Click handler that sets the tab's color swatch to the same default the fill picker uses and
 * passes fill type 0 to the tab's fill control.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.view.View;

import unnamed.ShapeFormatTab;

public class ShapeNoFillClickListener implements View.OnClickListener {
    private ShapeFormatTab tab;

    public ShapeNoFillClickListener(ShapeFormatTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        int removeFillColor = 0x00bfbfbf;
        tab.colorView.setColor(removeFillColor);
        tab.fillControl.setFillType(0);
    }
}
