package com.qo.android.quickword.ui;

import android.content.Context;
import android.widget.CheckBox;

import com.qo.android.base.ResourceHelper;

/**
 * The font tab: bold, italic, underline, strike, superscript and subscript boxes, face, size, font
 * colour, highlight and no highlight.
 */
public class QWBaseFontFormatTab extends QWAbstractFontFormatTab {

    public CheckBox boldCheckBox;
    public CheckBox italicCheckBox;
    public CheckBox underlineCheckBox;
    public CheckBox strikethroughCheckBox;
    public CheckBox superscriptCheckBox;
    public CheckBox subscriptCheckBox;

    public QWBaseFontFormatTab(Context context) {
        super(context, "qw_font_format_tab");
        boldCheckBox = box("check_bold");
        italicCheckBox = box("check_italic");
        underlineCheckBox = box("check_underline");
        strikethroughCheckBox = box("check_strike");
        superscriptCheckBox = box("check_superscript");
        subscriptCheckBox = box("check_subscript");
        fontFaceButton.setOnClickListener(new QWBaseFontFormatTab$2(this));
        pointSizeButton.setOnClickListener(new QWBaseFontFormatTab$3(this));
        fontColorButton.setOnClickListener(new QWBaseFontFormatTab$4(this));
        findViewById(ResourceHelper.getViewId("button_no_highlight")).setOnClickListener(new QWBaseFontFormatTab$5(this));
        highlightColorButton.setOnClickListener(new QWBaseFontFormatTab$6(this));
        showProperties();
    }

    private CheckBox box(String id) {
        CheckBox box = (CheckBox) findViewById(ResourceHelper.getViewId(id));
        box.setOnClickListener(new QWBaseFontFormatTab$1(this));
        return box;
    }

    @Override
    protected void showProperties() {
        super.showProperties();
        if (boldCheckBox != null) {
            boldCheckBox.setChecked(fontProperties.isBold());
            italicCheckBox.setChecked(fontProperties.isItalic());
            underlineCheckBox.setChecked(fontProperties.isUnderline());
            strikethroughCheckBox.setChecked(fontProperties.isStrikethrough());
            superscriptCheckBox.setChecked(fontProperties.isSuperscript());
            subscriptCheckBox.setChecked(fontProperties.isSubscript());
        }
    }
}
