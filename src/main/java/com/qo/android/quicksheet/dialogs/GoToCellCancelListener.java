/*
 * Closes the go-to-cell popup without moving anywhere. The keyboard is hidden from the popup's
 * cell field first, and then the dialog is dismissed.
 */
package com.qo.android.quicksheet.dialogs;

import android.view.View;

import unnamed.GoToCellPopup;
import unnamed.KeyboardHelper;

public class GoToCellCancelListener implements View.OnClickListener
{
    private GoToCellPopup dialog;

    public GoToCellCancelListener(final GoToCellPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        KeyboardHelper.getInstance();
        KeyboardHelper.hideKeyboard(this.dialog.cellInput);
        this.dialog.dialog.dismiss();
    }
}
