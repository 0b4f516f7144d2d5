/*
 * Builds a font dialog around one colour kept in the inherited color field. The colour button's
 * listener reads that field when clicked and opens ColorPickerDlg, whose result comes back through
 * a ColorPickerListener that wraps the listener. The OK handler reads the same field when pressed,
 * so whatever colour it holds then is the one applied. The AlertDialog is built once, in the
 * constructor, and show() only displays it.
 */
package com.qo.android.quickpoint.dialogs;

import android.app.AlertDialog;

import android.view.View;
import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.quickcommon.ui.QOCenterFilledButtonView;
import com.qo.android.quickpoint.Quickpoint;

import unnamed.ColorHolder;
import unnamed.ColorPickerListener;
import unnamed.FontStyleSettings;

/**
 * The font format dialog: its colour button opens the colour picker preset to the font colour;
 * OK applies the colour picked to the text of the selected shape.
 */
public class QPFormatFontDlg extends ColorHolder {

    public final AlertDialog dialog;
    public final QOCenterFilledButtonView colorButton;

    public QPFormatFontDlg(Quickpoint app, FontStyleSettings current) {
        // With no current settings the colour stays null, and OK applies nothing.
        color = current != null ? current.color : null;
        colorButton = new QOCenterFilledButtonView(app, null);
        colorButton.setText(ResourceHelper.getStringId("qp_font_color"));
        // A null colour is shown on the button as 0.
        colorButton.setColor(color != null ? color : 0);
        ColorButtonClickListener colorListener = new ColorButtonClickListener();
        colorListener.colorButton = colorButton;
        // Giving the listener this dialog rather than a copied value lets it see later changes to
        // the colour.
        colorListener.colorHolder = this;
        colorButton.setOnClickListener(colorListener);
        dialog = new AlertDialog.Builder(app)
                .setTitle(ResourceHelper.getStringId("qp_format_font"))
                .setView(colorButton)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // A null colour skips the apply, so the font is not reset.
                    if (color != null) {
                        // The settings object carries only the colour, so apply gets no other font
                        // change from this dialog.
                        FontStyleSettings settings = new FontStyleSettings();
                        settings.color = color;
                        app.apply(settings);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class ColorButtonClickListener implements View.OnClickListener {
        public QOCenterFilledButtonView colorButton;
        public ColorHolder colorHolder;

        @Override
        public void onClick(View view) {
            ColorPickerListener pickerListener = new ColorPickerListener(this);
            int startColor = 0;
            // A null held color opens the picker with 0 as its starting value instead of failing on
            // unboxing.
            if (this.colorHolder.color != null)
                startColor = this.colorHolder.color.intValue();
            // The picker takes its context and title string from the button's context.
            new ColorPickerDlg(colorButton.getContext(), pickerListener, startColor, colorButton.getContext().getString(ResourceHelper.getStringId("pick_color"))).show();
        }
    }
}
