package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.dialogs.QSColorPickerView;

import unnamed.ColorSelectionListener;

/**
 * A dialog with the colour ring (QSColorPickerView), preset to a colour, and a "no colour" box.
 * Tapping the centre picks the colour: the dialog closes and tells its listener.
 */
public class ColorPickerDlg extends Dialog implements ColorSelectionListener {

    private final ColorSelectionListener listener;
    public final QSColorPickerView pickerView;

    public ColorPickerDlg(Context context, ColorSelectionListener listener, int color, String title) {
        super(context);
        this.listener = listener;
        setTitle(title);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        pickerView = new QSColorPickerView(context, null);
        pickerView.setCurrentColor(0xFF000000 | color);
        CheckBox noColor = new CheckBox(context);
        noColor.setText(ResourceHelper.getStringId("no_color"));
        pickerView.setCheckBox(noColor, false);
        pickerView.setColorListener(this);
        content.addView(pickerView);
        content.addView(noColor);
        setContentView(content);
    }

    @Override
    public void onColorSelected(int color) {
        dismiss();
        listener.onColorSelected(color);
    }
}
