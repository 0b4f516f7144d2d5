package com.qo.android.quickcommon.actionbar;

import android.view.View;

import com.qo.android.base.ResourceHelper;

import unnamed.UndoManager;

class QPScrollPopupActionBar$4 implements View.OnClickListener {

	private QPScrollPopupActionBar bar;
	private int itemId;

	QPScrollPopupActionBar$4(QPScrollPopupActionBar bar, int itemId) {
		this.bar = bar;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View v) {
		boolean isUndoRedoButton = false;
		if (itemId == ResourceHelper.getMenuItemId("menu_quickpoint_undo")) {
			isUndoRedoButton = true;
		} else if (itemId == ResourceHelper.getMenuItemId("menu_quickpoint_redo")) {
			isUndoRedoButton = true;
		}
		// Undo and redo keep the popup open and register for a refresh when the action finishes.
		// Any other item dismisses the popup first.
		if (isUndoRedoButton) {
			UndoManager.getInstance().addUndoActionListener(bar.undoListener);
		} else {
			bar.dismiss();
		}
		// The click is reported in both cases.
		bar.mListener.onToolboxItemClicked(itemId);
	}
}
