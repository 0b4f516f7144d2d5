/*
 * Cuts the document's current selection to the clipboard on a tap, then closes the selection
 * toolbar and asks the floating toolbar to draw itself again.
 */
package com.qo.android.quicksheet.copypaste;

import android.content.Context;
import android.view.View;

import com.qo.android.quickcommon.ui.ButtonsFloatingToolbar;

import unnamed.ClipboardActions;
import unnamed.SelectionToolbarControl;
import unnamed.SheetDocument;

public class CutClickListener implements View.OnClickListener
{
    private SelectionToolbarControl control;
    private Context context;
    private SheetDocument selection;
	private ButtonsFloatingToolbar toolbar;

    public CutClickListener(final SelectionToolbarControl control, final Context context, final SheetDocument selection, final ButtonsFloatingToolbar toolbar) {
        this.control = control;
        this.context = context;
        this.selection = selection;
		this.toolbar = toolbar;
    }

    @Override
    public void onClick(final View view) {
        // The selection is read at each tap. The cut runs before the toolbar is dismissed.
        new ClipboardActions(this.context).cut(this.selection, this.selection.selection);
		SelectionToolbarControl.dismiss(this.control);
		// The toolbar from the constructor must be non-null, or the tap throws a
		// NullPointerException after the cut and dismiss are already done.
		toolbar.invalidate();
	}
}
