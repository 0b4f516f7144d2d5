package com.qo.android.quickcommon.actionbar;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qo.android.base.ResourceHelper;

import unnamed.UndoManager;
import unnamed.UndoRedoAvailabilityListener;
import unnamed.UndoActionListener;

public class QPScrollPopupActionBar extends QOScrollPopupActionBar implements UndoRedoAvailabilityListener {
	/**
	 * Bound to the main looper, so updateToolbox always runs on the UI thread whichever thread
	 * sends. Every message, whatever its what, triggers the same refresh.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			updateToolbox();
		}
	};
	public UndoActionListener undoListener = new QPScrollPopupActionBar$2(this);

	public QPScrollPopupActionBar(View parentView, QOToolboxClickListener listener) {
		super(parentView, listener);
	}

	@Override
	protected void createItemsList() {
		mTrack.removeAllViews();

		for (int i = 0; i < mItemsList.size(); i++) {
			QOToolboxItem qoToolboxItem = mItemsList.get(i);

			final int superGroupId = qoToolboxItem.getId();

			String text = qoToolboxItem.getText();
			Drawable icon = qoToolboxItem.getIcon();
			int layoutOrientation = qoToolboxItem.getLayoutOrientation();

			int id = qoToolboxItem.getId();

			View customView = qoToolboxItem.getCustomView();

			if (customView == null) {
				customView = buildViewNoSelector(text, icon, layoutOrientation);
			}

			if (customView != null) {
				customView.setFocusable(true);
				customView.setClickable(true);
				customView.setEnabled(qoToolboxItem.isEnabled());
				customView.setVisibility(qoToolboxItem.getVisibility());
				// The view id is the item id. The sub-menu click handler compares it with the open
				// vertical toolbox's parent id to detect a repeated click.
				customView.setId(id);

				mTrack.addView(customView);

				customView.setOnLongClickListener(new QPScrollPopupActionBar$3(this, id));

				// Items with sub-items open a vertical toolbox on click. Other items report the
				// click directly.
				if (!mSubItemsMap.containsKey(superGroupId)) {
					customView.setOnClickListener(new QPScrollPopupActionBar$4(this, id));
				} else {
					customView.setOnClickListener(new QPScrollPopupActionBar$5(this, id));
				}

				// Separators go only between items, so N items get at most N-1 separators. A separator
				// never carries an item id.
				if (mHasSeparators && i < mItemsList.size() - 1) {
					View separator = QOActionBarHelper.getSelectorView(parentView.getContext(), ResourceHelper
							.getDrawableId("sm_toolbar_delimeter"));
					if (separator != null) {
						separator.setId(SEPARATOR_ID);
						mTrack.addView(separator);
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged() {
		if (mVerticalToolbox != null) {
			mVerticalToolbox.onConfigurationChanged();
		}
	}

	@Override
	public void onRedoAvailable(boolean enable) {
		// The flag is ignored; updateToolbox rereads UndoManager itself.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onUndoAvailable(boolean enable) {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Enables or disables the undo and redo items to match UndoManager.
	 */
	public void updateToolbox() {
		if (UndoManager.getInstance().canUndo()) {
			this.enableItem(ResourceHelper.getMenuItemId("menu_quickpoint_undo"), true);
		} else {
			this.enableItem(ResourceHelper.getMenuItemId("menu_quickpoint_undo"), false);
		}
		if (UndoManager.getInstance().canRedo()) {
			this.enableItem(ResourceHelper.getMenuItemId("menu_quickpoint_redo"), true);
		} else {
			this.enableItem(ResourceHelper.getMenuItemId("menu_quickpoint_redo"), false);
		}
	}

}
