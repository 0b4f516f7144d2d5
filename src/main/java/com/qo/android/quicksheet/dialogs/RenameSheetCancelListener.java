/*
 * Closes the rename-sheet popup without renaming. The dialog is dismissed first and then the
 * keyboard is hidden from its name field, the reverse of the go-to-cell cancel.
 */
package com.qo.android.quicksheet.dialogs;

import android.view.View;

import unnamed.KeyboardHelper;
import unnamed.RenameSheetPopup;

public class RenameSheetCancelListener implements View.OnClickListener
{
    private RenameSheetPopup dialog;

    public RenameSheetCancelListener(final RenameSheetPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        RenameSheetPopup.getDialog(this.dialog).dismiss();
        KeyboardHelper.getInstance();
        KeyboardHelper.hideKeyboard(RenameSheetPopup.getNameField(this.dialog));
    }
}
