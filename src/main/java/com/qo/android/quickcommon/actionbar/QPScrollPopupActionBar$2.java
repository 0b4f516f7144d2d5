package com.qo.android.quickcommon.actionbar;

import unnamed.UndoActionListener;
import unnamed.UndoAction;

class QPScrollPopupActionBar$2 implements UndoActionListener {

	private QPScrollPopupActionBar bar;

	QPScrollPopupActionBar$2(QPScrollPopupActionBar bar) {
		this.bar = bar;
	}

	/**
	 * Sends to the bar's main-looper handler, so the refresh happens on the UI thread.
	 */
	@Override
	public void onUndoActionFinished(UndoAction action) {
		bar.handler.sendEmptyMessage(0);
	}

	@Override
	public void onUndoActionStarted(UndoAction action) {

	}
}
