package com.qo.android.quickcommon.actionbar;

import android.view.View;

class QPScrollPopupActionBar$5 implements View.OnClickListener {

	private QPScrollPopupActionBar bar;
	private int itemId;

	QPScrollPopupActionBar$5(QPScrollPopupActionBar bar, int itemId) {
		this.bar = bar;
		this.itemId = itemId;

	}

	@Override
	public void onClick(View v) {
		// Clicking the item whose sub-menu is open only closes it. Clicking another item closes it
		// and opens the new one.
		if (bar.isVerticalToolboxActive()) {
			bar.mVerticalToolbox.dismiss();
			if (bar.mVerticalToolbox == null
					|| bar.mVerticalToolbox.parentView.getId() == v.getId()) {
				// repetitive click in the same item
				return;
			}
		}

		bar.createSubItemsList(itemId, v);

	}
}
