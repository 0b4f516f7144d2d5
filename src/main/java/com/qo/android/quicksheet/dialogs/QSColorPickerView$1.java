package com.qo.android.quicksheet.dialogs;

import android.widget.CompoundButton;

class QSColorPickerView$1 implements android.widget.CompoundButton.OnCheckedChangeListener {
	private QSColorPickerView colorPicker;

	QSColorPickerView$1(QSColorPickerView paramQSColorPickerView) {
		this.colorPicker = paramQSColorPickerView;
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
		// Checking stores the current color and shows 0; unchecking brings the stored color back.
		if (paramBoolean) {
			this.colorPicker.savedColor = this.colorPicker.colorPaint.getColor();
			this.colorPicker.colorPaint.setColor(0);
			this.colorPicker.invalidate();
		} else {
			this.colorPicker.colorPaint.setColor(this.colorPicker.savedColor);
			this.colorPicker.invalidate();
		}
	}
}
