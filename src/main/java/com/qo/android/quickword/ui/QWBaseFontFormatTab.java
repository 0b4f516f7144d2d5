/*
 * The full font tab: on top of the shared base it adds six style check boxes and its own face,
 * size, font colour, highlight and no-highlight handlers, and GEDQWFontFormatTab also uses the
 * last two. All the check boxes share one listener that clones the current properties, changes
 * only the property of the box clicked, sends after and before to fontChangeListener and stores
 * the result. The colour handlers set activeColorButton and open the shared picker, with the
 * extended swatches and custom colours for the font colour and only the 16 standard colours for
 * the highlight. The picked colour then reaches the base's onColorPicked through onColorChanged,
 * and showProperties is extended to set the boxes from the current properties.
 */
package com.qo.android.quickword.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.PaletteAdapter;
import com.qo.android.quickcommon.dragtoolbox.ui.content.colorpicker.SwatchColorPickerView;
import java.util.ArrayList;
import java.util.Collections;
import unnamed.BaseFontFaceChoiceListener;
import unnamed.BasePointSizeChoiceListener;
import unnamed.BasePointSizeComparator;
import unnamed.FontProperties;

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
        // Each box gets the shared style listener as it is found.
        boldCheckBox = box("check_bold");
        italicCheckBox = box("check_italic");
        underlineCheckBox = box("check_underline");
        strikethroughCheckBox = box("check_strike");
        superscriptCheckBox = box("check_superscript");
        subscriptCheckBox = box("check_subscript");
        fontFaceButton.setOnClickListener(new FontFaceClickListener(this));
        pointSizeButton.setOnClickListener(new PointSizeClickListener(this));
        fontColorButton.setOnClickListener(new FontColorClickListener(this));
        findViewById(ResourceHelper.getViewId("button_no_highlight")).setOnClickListener(new NoHighlightClickListener(this));
        highlightColorButton.setOnClickListener(new HighlightColorClickListener(this));
        // Called here and not by the base constructor, since the boxes only exist from this point
        // on.
        showProperties();
    }

    private CheckBox box(String id) {
        CheckBox box = (CheckBox) findViewById(ResourceHelper.getViewId(id));
        box.setOnClickListener(new StyleCheckBoxClickListener(this));
        return box;
    }

    @Override
    protected void showProperties() {
        super.showProperties();
        // Skips the boxes while they are unassigned; the bold box stands for all six, which the
        // constructor assigns one after another.
        if (boldCheckBox != null) {
            boldCheckBox.setChecked(fontProperties.isBold());
            italicCheckBox.setChecked(fontProperties.isItalic());
            underlineCheckBox.setChecked(fontProperties.isUnderline());
            strikethroughCheckBox.setChecked(fontProperties.isStrikethrough());
            superscriptCheckBox.setChecked(fontProperties.isSuperscript());
            subscriptCheckBox.setChecked(fontProperties.isSubscript());
        }
    }

    public static class StyleCheckBoxClickListener implements View.OnClickListener {

        private QWBaseFontFormatTab tab;

        public StyleCheckBoxClickListener(QWBaseFontFormatTab panel) {
            this.tab = panel;
        }

        @Override
        public void onClick(View v) {
            // With no listener a click only toggles the box, and fontProperties is left as it was.
            if (tab.fontChangeListener != null) {
                // A clone, so the listener gets the unchanged properties as before.
                FontProperties updatedProperties = tab.fontProperties.clone();

                // Views are compared by identity, so only the branch for the box clicked runs.
                if (v == tab.boldCheckBox) {
                    updatedProperties.setBold(tab.boldCheckBox.isChecked());
                }

                if (v == tab.italicCheckBox) {
                    updatedProperties.setItalic(tab.italicCheckBox.isChecked());
                }

                if (v == tab.underlineCheckBox) {
                    updatedProperties.setUnderline(tab.underlineCheckBox.isChecked());
                }

                if (v == tab.strikethroughCheckBox) {
                    updatedProperties.setStrikethrough(tab.strikethroughCheckBox.isChecked());
                }

                // Superscript and subscript exclude each other. setChecked does not fire this click
                // listener, so the cleared property is cleared here too.
                if (v == tab.superscriptCheckBox) {
                    // For example, with subscript on, checking superscript unchecks the subscript
                    // box and gives superscript true and subscript false.
                    tab.subscriptCheckBox.setChecked(false);
                    updatedProperties.setSuperscript(tab.superscriptCheckBox.isChecked());
                    updatedProperties.setSubscript(false);
                }

                if (v == tab.subscriptCheckBox) {
                    tab.superscriptCheckBox.setChecked(false);
                    updatedProperties.setSubscript(tab.subscriptCheckBox.isChecked());
                    updatedProperties.setSuperscript(false);
                }
                // The new properties are stored but not redrawn; the clicked box already shows its
                // state.
                tab.fontChangeListener.onFontPropertiesChanged(updatedProperties, tab.fontProperties);
                tab.fontProperties = updatedProperties;
            }
        }
    }

    public static class FontFaceClickListener implements View.OnClickListener {

        public final QWAbstractFontFormatTab tab;

        @Override
        public void onClick(View v) {
            ArrayList fontFamilies = new ArrayList(tab.fontFaces);
            ArrayAdapter adapter = new ArrayAdapter(tab.context, android.R.layout.simple_spinner_dropdown_item, fontFamilies);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // -1 leaves no item checked when the current face is not listed, whereas the base
            // dialog falls back to the first item.
            int initialSelection = -1;
            if (fontFamilies.contains(tab.getFontFace()))
                initialSelection = fontFamilies.indexOf(tab.getFontFace());

            // The choice goes to BaseFontFaceChoiceListener with the same list, so its indexes
            // match the dialog's.
            new AlertDialog.Builder(tab.context).setSingleChoiceItems(adapter, initialSelection, new BaseFontFaceChoiceListener(this, fontFamilies)).show();
        }

        public FontFaceClickListener(QWAbstractFontFormatTab panel) {
            super();
            tab = panel;
        }
    }

    public static class PointSizeClickListener implements View.OnClickListener {

        public final QWAbstractFontFormatTab tab;

        @Override
        public void onClick(View v) {
            int initialSelection = -1;
            ArrayList pointSizes = new ArrayList(tab.pointSizes);
            // Empty size text is kept out of the list; any other size not listed is added and
            // sorted in.
            if (!pointSizes.contains(tab.getPointSize()) && !tab.getPointSize().equals("")) {
                pointSizes.add(tab.getPointSize());
                Collections.sort(pointSizes, new BasePointSizeComparator(this));
            }
            ArrayAdapter adapter = new ArrayAdapter(tab.context, android.R.layout.simple_spinner_dropdown_item, pointSizes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (pointSizes.contains(tab.getPointSize()))
                initialSelection = pointSizes.indexOf(tab.getPointSize());
            new AlertDialog.Builder(tab.context).setSingleChoiceItems(adapter, initialSelection, new BasePointSizeChoiceListener(this, pointSizes)).show();
        }

        public PointSizeClickListener(QWAbstractFontFormatTab panel) {
            super();
            tab = panel;
        }
    }

    public static class FontColorClickListener implements View.OnClickListener {

        private QWAbstractFontFormatTab tab;

        public FontColorClickListener(QWAbstractFontFormatTab panel) {
            this.tab = panel;
        }

        @Override
        public void onClick(View v) {
            // Set before the picker opens, so onColorPicked routes the colour picked to the font
            // colour.
            tab.activeColorButton = tab.fontColorButton;
            if (tab.colorPicker != null) {
                tab.colorPicker.setColorPickerMode(tab.colorPickerMode);

                // The font colour offers the extended swatches and, unlike the highlight, the
                // custom colour view and picker.
                tab.colorPicker.setColors(SwatchColorPickerView.DEFAULT_EXTENDED_SWATCH_COLORS, 7);
                // Preselects the button's colour without notifying, so opening the picker does not
                // apply that colour again.
                tab.colorPicker.setColorPickerSelectedColorNoNotify(tab.fontColorButton.getColor());
                tab.colorPicker.showCustomView();  
                tab.colorPicker.enableCustomColorPicker();
                tab.colorPicker.showColorPicker();
            }
        }
    }

    public static class NoHighlightClickListener implements View.OnClickListener {

        private QWAbstractFontFormatTab tab;

        public NoHighlightClickListener(QWAbstractFontFormatTab panel) {
            this.tab = panel;
        }

        @Override
        public void onClick(View v) {
            // Clears the button's shown colour at once, before the listener is told.
            tab.highlightColorButton.setColor(0);

            FontProperties updatedProperties = tab.fontProperties.clone();
            updatedProperties.setHighlightColor(FontProperties.NO_HIGHLIGHT_COLOR);
            // When the old properties already had no highlight, their highlight is set to black
            // before they are passed as before, so before and after differ for the listener.
            if (tab.fontProperties.getHighlightColor() == FontProperties.NO_HIGHLIGHT_COLOR) {
                tab.fontProperties.setHighlightColor(Color.BLACK);
            }
            // Unlike the style boxes, the change is stored below even with no listener.
            if (tab.fontChangeListener != null) {
                tab.fontChangeListener.onFontPropertiesChanged(updatedProperties, tab.fontProperties);
            }
            tab.fontProperties = updatedProperties;
        }
    }

    public static class HighlightColorClickListener implements View.OnClickListener {

        private QWAbstractFontFormatTab tab;

        public HighlightColorClickListener(QWAbstractFontFormatTab panel) {
            this.tab = panel;
        }

        @Override
        public void onClick(View v) {
            // Picks made now go to setHighlightColor through onColorPicked.
            tab.activeColorButton = tab.highlightColorButton;
            if (tab.colorPicker != null) {
                tab.colorPicker.setColorPickerMode(tab.colorPickerMode);
                // The highlight gets only the 16 standard colours, with the custom view hidden and
                // the custom picker disabled.
                tab.colorPicker.setColors(PaletteAdapter.standardPalette16, 8);
                tab.colorPicker.hideCustomView();
                tab.colorPicker.disableCustomColorPicker();
                tab.colorPicker.setColorPickerSelectedColorNoNotify(tab.highlightColorButton.getColor());
                tab.colorPicker.showColorPicker();
            }
        }
    }
}
