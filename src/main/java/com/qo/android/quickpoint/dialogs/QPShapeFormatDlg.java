/*
 * Shows a dialog with one fill colour button. The fill colour lives in the inherited color field,
 * where null means no fill. The button's listener opens a colour picker preset from that field. OK
 * turns the field into either a fill colour or fill type 0 for the selected shape.
 */
package com.qo.android.quickpoint.dialogs;

import android.app.AlertDialog;

import android.view.View;
import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.quickcommon.ui.QOCenterFilledButtonView;
import com.qo.android.quickpoint.Quickpoint;

import unnamed.ColorPickListener;
import unnamed.ShapeFormatSettings;

/**
 * The shape format dialog: its fill colour button opens the colour picker preset to the fill
 * colour; OK applies the fill picked (or no fill) to the selected shape.
 */
public class QPShapeFormatDlg extends ShapeFormatSettings {

    public final AlertDialog dialog;
    public final QOCenterFilledButtonView colorButton;

    /**
     * fillColor may be null; it is stored as given and read again only when OK is tapped.
     */
    public QPShapeFormatDlg(Quickpoint app, Integer fillColor) {
        color = fillColor;
        colorButton = new QOCenterFilledButtonView(app, null);
        colorButton.setText(ResourceHelper.getStringId("qp_fill_color"));
        // With no fill, the swatch uses 0x00BFBFBF, whose alpha byte is zero, so the swatch is
        // fully transparent.
        colorButton.setColor(color != null ? color : 0x00BFBFBF);
        // The listener's two fields are set by plain assignment here and must be in place before
        // any click, since onClick reads both.
        ColorButtonClickListener colorListener = new ColorButtonClickListener();
        colorListener.colorButton = colorButton;
        colorListener.settings = this;
        colorButton.setOnClickListener(colorListener);
        dialog = new AlertDialog.Builder(app)
                .setTitle(ResourceHelper.getStringId("qp_format_shape"))
                .setView(colorButton)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The field is read when OK is tapped, not when the dialog is built, so a
                    // colour stored after the dialog opened is the one applied.
                    if (color == null) {
                        app.setFillType(0);
                    } else {
                        app.setFillColor(color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class ColorButtonClickListener
        implements View.OnClickListener
    {
        public ShapeFormatSettings settings;
        public QOCenterFilledButtonView colorButton;

        @Override
        public void onClick(View view)
        {
            // With no fill the picker starts at 0; its title is the pick_color string.
            new ColorPickerDlg(colorButton.getContext(), new ColorPickListener(this), settings.color != null ? settings.color.intValue() : 0, colorButton.getContext().getString(ResourceHelper.getStringId("pick_color"))).show();
        }
    }
}
