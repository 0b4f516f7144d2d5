/*
 * Click handler that only hides the soft keyboard for the clicked view.
 */
package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.view.View;

import unnamed.KeyboardHelper;

class QSFxPickerFifthClick implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		KeyboardHelper.hideSoftInput(view);
	}
}
