/*
 * Pastes the clipboard into the document's current selection on a tap, then closes the selection
 * toolbar and asks the floating toolbar to redraw.
 */
package com.qo.android.quicksheet.copypaste;

import android.content.Context;
import android.view.View;

import com.qo.android.quickcommon.ui.ButtonsFloatingToolbar;

import unnamed.ClipboardActions;
import unnamed.SelectionToolbarControl;
import unnamed.SheetDocument;

public class PasteClickListener implements View.OnClickListener
{
    private SelectionToolbarControl control;
    private Context context;
    private SheetDocument selection;
	private ButtonsFloatingToolbar toolbar;

    public PasteClickListener(final SelectionToolbarControl control, final Context context, final SheetDocument selection, final ButtonsFloatingToolbar toolbar) {
        this.control = control;
        this.context = context;
        this.selection = selection;
		this.toolbar = toolbar;
    }

    @Override
    public void onClick(final View view) {
        // Only the target range goes to paste, not the document. The range is read at each tap.
        new ClipboardActions(this.context).paste(this.selection.selection);
		SelectionToolbarControl.dismiss(this.control);
		toolbar.invalidate();
	}
}
