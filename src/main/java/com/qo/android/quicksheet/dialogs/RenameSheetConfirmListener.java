/*
 * Applies the typed sheet name, then closes the rename popup whether or not anything was renamed.
 */
package com.qo.android.quicksheet.dialogs;

import android.view.View;

import unnamed.RenameSheetPopup;

public class RenameSheetConfirmListener implements View.OnClickListener
{
    private RenameSheetPopup dialog;

    public RenameSheetConfirmListener(final RenameSheetPopup dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
		final String newName = RenameSheetPopup.getNameField(this.dialog).getText().toString();
		// Renames only when the sheet has a name and the typed text differs from it. A null name
		// or unchanged text just closes the popup.
		if (RenameSheetPopup.getSheetName(this.dialog) != null && !RenameSheetPopup.getSheetName(this.dialog).equals(newName)) {
            RenameSheetPopup.renameSheet(this.dialog, newName);
        }
        RenameSheetPopup.getDialog(this.dialog).dismiss();
    }
}
