/*
 * Copies the document's current selection to the clipboard on a tap. Unlike cut and paste, it
 * leaves the selection toolbar open and does not redraw the floating toolbar.
 */
package com.qo.android.quicksheet.copypaste;

import android.content.Context;
import android.view.View;

import unnamed.ClipboardActions;
import unnamed.SelectionToolbarControl;
import unnamed.SheetDocument;

public class CopyClickListener implements View.OnClickListener
{
    private SelectionToolbarControl control;
    private Context context;
    private SheetDocument selection;

    public CopyClickListener(final SelectionToolbarControl control, final Context context, final SheetDocument selection) {
        this.control = control;
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void onClick(final View view) {
        new ClipboardActions(this.context);
        // The range copied is read from the document at each tap, not at construction.
        ClipboardActions.copy(this.selection, this.selection.selection);
    }
}
