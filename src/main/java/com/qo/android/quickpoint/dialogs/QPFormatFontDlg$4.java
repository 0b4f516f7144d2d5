package com.qo.android.quickpoint.dialogs;

import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.quickcommon.ui.QOCenterFilledButtonView;

import unnamed.ColorHolder;
import unnamed.ColorPickerListener;

public class QPFormatFontDlg$4 implements View.OnClickListener {
	public QOCenterFilledButtonView colorButton;
	public ColorHolder colorHolder;

	@Override
	public void onClick(View paramView) {
		ColorPickerListener localColorPickerListener = new ColorPickerListener(this);
		int i = 0;
		// A null held color opens the picker with 0 as its starting value instead of failing on
		// unboxing.
		if (this.colorHolder.color != null)
			i = this.colorHolder.color.intValue();
		new ColorPickerDlg(colorButton.getContext(), localColorPickerListener, i, colorButton.getContext().getString(ResourceHelper.getStringId("pick_color"))).show();
	}
}
