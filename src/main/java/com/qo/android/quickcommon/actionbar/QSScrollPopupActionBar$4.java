package com.qo.android.quickcommon.actionbar;

import com.qo.android.base.ResourceHelper;

/**
 * Runs on parentView's UI thread and applies the flags captured when it was posted, not the
 * current history.
 */
class QSScrollPopupActionBar$4 implements Runnable {
	private QSScrollPopupActionBar bar;

	private boolean undoEnabled;
	private boolean redoEnabled;

	QSScrollPopupActionBar$4(QSScrollPopupActionBar bar, boolean undoEnabled, boolean redoEnabled) {
		this.bar = bar;
		this.undoEnabled = undoEnabled;
		this.redoEnabled = redoEnabled;
	}

	@Override
	public void run() {
		bar.enableItem(ResourceHelper.getMenuItemId("menu_quicksheet_undo"), undoEnabled);
		bar.enableItem(ResourceHelper.getMenuItemId("menu_quicksheet_redo"), redoEnabled);
	}
}
