/*
 * Click handler that opens the shape tab's color picker in palette mode with the current shape
 * fill color preselected, and makes the tab the picker's only color listener.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.view.View;

import com.qo.logger.Log;

import unnamed.ColorPickerMode;
import unnamed.FillInfo;
import unnamed.ShapeFormatTab;
import unnamed.ShapeHolder;

public class ShapeFillColorClickListener implements View.OnClickListener {
    private ShapeFormatTab tab;

    public ShapeFillColorClickListener(ShapeFormatTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        FillInfo fi = ((ShapeHolder) tab.shapeModel).getFill();
        // Used when the fill has no color set.
        int currentColor = 0x00bfbfbf;
        if (fi.color != null) {
            currentColor = fi.color;
        }

        if (tab.colorPicker != null) {
            // Clearing first leaves the tab as the only listener, so a listener added by another
            // control doesn't also receive the chosen color.
            tab.colorPicker.removeAllColorChangeListeners();
            tab.colorPicker.addColorChangeListener(tab);
            tab.colorPicker.setColorPickerMode(ColorPickerMode.PALETTE_MODE);
            tab.colorPicker.setColorPickerSelectedColorNoNotify(currentColor);
            tab.colorPicker.showColorPicker();
        }

        Log.verbose("TESTPOINT: Font Color dialog is opened [" + currentColor + "]");
    }
}
