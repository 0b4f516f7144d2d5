package com.qo.android.quickword.ui;

import android.view.View;

import com.qo.android.dialogs.PaletteAdapter;

public class GEDQWFontFormatTab$1 implements View.OnClickListener {
    private GEDQWFontFormatTab tab;

    public GEDQWFontFormatTab$1(GEDQWFontFormatTab qWFontFormatTab) {
        this.tab = qWFontFormatTab;
    }

    @Override
    public void onClick(View view) {
        // Recorded before the null check, so it changes even when no picker exists.
        this.tab.currentColorPreview = this.tab.colorPreview;
        if (this.tab.colorPicker != null) {
            this.tab.colorPicker.setColorPickerMode(this.tab.colorPickerMode);
            this.tab.colorPicker.setColors(PaletteAdapter.standardPalette16, 8);
            this.tab.colorPicker.hideCustomView();
            this.tab.colorPicker.disableCustomColorPicker();
            // Selection starts at the preview's current color and is set before the picker is
            // shown.
            this.tab.colorPicker.setColorPickerSelectedColorNoNotify(this.tab.colorPreview.getColor());
            this.tab.colorPicker.showColorPicker();
        }
    }
}
