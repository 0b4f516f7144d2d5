package com.qo.android.quickcommon.actionbar;

import android.view.View;

class QSScrollPopupActionBar$3 implements View.OnClickListener {

	private QSScrollPopupActionBar bar;
	private int itemId;

	QSScrollPopupActionBar$3(QSScrollPopupActionBar bar, int itemId) {
		this.bar = bar;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View v) {
		// Cleared first, even when the click only closes the open sub-menu.
		bar.subMenuPending = false;
		if (bar.isVerticalToolboxActive()) {
			// A repeated click on the same item only closes its sub-menu. A click on a different
			// item reopens the sub-menu for that item.
			bar.mVerticalToolbox.dismiss();
			if (bar.mVerticalToolbox == null || bar.mVerticalToolbox.parentView.getId() == v.getId()) {
				// repetitive click in the same item
				return;
			}
		}

		bar.createSubItemsList(itemId, v);

	}
}
