/*
 * A compact font tab built on the shared base: it loads its own layout and attaches the base's
 * face and size dialogs, the full tab's highlight and no-highlight handlers, and its own preview
 * listener on the font colour button. The preview opens the shared picker on the 16 standard
 * colours and records itself in currentColorPreview. The overridden onColorPicked turns that
 * record into the active button so the pick lands in the font colour, then clears the active
 * button.
 */
package com.qo.android.quickword.ui;

import android.content.Context;

import android.view.View;
import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.PaletteAdapter;
import com.qo.android.quickcommon.ui.ColorButton;

/**
 * The short font tab: face, size, a colour preview for the font colour (from the 16 standard
 * colours), highlight and no highlight.
 */
public class GEDQWFontFormatTab extends QWAbstractFontFormatTab {

    public ColorButton colorPreview;
    public ColorButton currentColorPreview;

    public GEDQWFontFormatTab(Context context) {
        super(context, "qw_ged_font_format_tab");
        // The preview is the same view as the base's font colour button, under a second name.
        colorPreview = fontColorButton;
        fontFaceButton.setOnClickListener(new QWAbstractFontFormatTab.FontFaceClickListener(this));
        pointSizeButton.setOnClickListener(new QWAbstractFontFormatTab.PointSizeClickListener(this));
        colorPreview.setOnClickListener(new ColorPreviewClickListener(this));
        findViewById(ResourceHelper.getViewId("button_no_highlight")).setOnClickListener(new QWBaseFontFormatTab.NoHighlightClickListener(this));
        highlightColorButton.setOnClickListener(new QWBaseFontFormatTab.HighlightColorClickListener(this));
        // Shows the initial properties once every listener is attached.
        showProperties();
    }

    /** A colour picked for the preview is the font's; otherwise it goes where the base sends it. */
    @Override
    public void onColorPicked(int color) {
        if (currentColorPreview != null) {
            // currentColorPreview is only set by the preview's click, which never sets
            // activeColorButton, so this is what routes the pick to the font colour.
            activeColorButton = fontColorButton;
            currentColorPreview = null;
        }
        super.onColorPicked(color);
        // Cleared after each pick, so a later colour from the picker changes nothing until a
        // colour button is clicked again.
        activeColorButton = null;
    }

    public static class ColorPreviewClickListener implements View.OnClickListener {
        private GEDQWFontFormatTab tab;

        public ColorPreviewClickListener(GEDQWFontFormatTab tab) {
            this.tab = tab;
        }

        @Override
        public void onClick(View view) {
            this.tab.currentColorPreview = this.tab.colorPreview;
            if (this.tab.colorPicker != null) {
                this.tab.colorPicker.setColorPickerMode(this.tab.colorPickerMode);
                this.tab.colorPicker.setColors(PaletteAdapter.standardPalette16, 8);
                this.tab.colorPicker.hideCustomView();
                this.tab.colorPicker.disableCustomColorPicker();
                // Preselects the preview's colour without notifying, so opening the picker does
                // not apply it again.
                this.tab.colorPicker.setColorPickerSelectedColorNoNotify(this.tab.colorPreview.getColor());
                this.tab.colorPicker.showColorPicker();
            }
        }
    }
}
