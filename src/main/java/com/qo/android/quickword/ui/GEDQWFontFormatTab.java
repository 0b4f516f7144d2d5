package com.qo.android.quickword.ui;

import android.content.Context;

import com.qo.android.base.ResourceHelper;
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
        colorPreview = fontColorButton;
        fontFaceButton.setOnClickListener(new QWAbstractFontFormatTab$2(this));
        pointSizeButton.setOnClickListener(new QWAbstractFontFormatTab$3(this));
        colorPreview.setOnClickListener(new GEDQWFontFormatTab$1(this));
        findViewById(ResourceHelper.getViewId("button_no_highlight")).setOnClickListener(new QWBaseFontFormatTab$5(this));
        highlightColorButton.setOnClickListener(new QWBaseFontFormatTab$6(this));
        showProperties();
    }

    /** A colour picked for the preview is the font's; otherwise it goes where the base sends it. */
    @Override
    public void onColorPicked(int color) {
        if (currentColorPreview != null) {
            activeColorButton = fontColorButton;
            currentColorPreview = null;
        }
        super.onColorPicked(color);
        activeColorButton = null;
    }
}
