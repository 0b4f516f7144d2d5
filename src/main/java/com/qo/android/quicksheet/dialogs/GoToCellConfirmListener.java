/*
 * Confirms the go-to-cell popup on a tap. The popup's own goToCell does all the work, and this
 * listener neither hides the keyboard nor dismisses anything.
 */
package com.qo.android.quicksheet.dialogs;

import android.view.View;

import unnamed.GoToCellPopup;

public class GoToCellConfirmListener implements View.OnClickListener
{
    private GoToCellPopup dialog;

    public GoToCellConfirmListener(final GoToCellPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
		this.dialog.goToCell();
	}
}
