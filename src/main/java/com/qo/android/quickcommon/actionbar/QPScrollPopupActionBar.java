/*
 * Builds the horizontal item track of the presentation popup toolbar and keeps its undo and redo
 * items enabled to match UndoManager. Undo and redo availability callbacks, and the finish of an
 * undo action started from the bar, send an empty message to a main-looper handler that calls
 * updateToolbox. Clicking undo or redo registers the bar's undo listener and leaves the bar open.
 * Other plain items close the bar first, and items with sub-items open a vertical toolbox instead.
 */
package com.qo.android.quickcommon.actionbar;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qo.android.base.ResourceHelper;

import unnamed.UndoAction;
import unnamed.UndoManager;
import unnamed.UndoRedoAvailabilityListener;
import unnamed.UndoActionListener;

public class QPScrollPopupActionBar extends QOScrollPopupActionBar implements UndoRedoAvailabilityListener {
	/**
	 * Bound to the main looper so updateToolbox and its enableItem calls run on the UI thread even
	 * when undo callbacks arrive from another thread. The message content is not read.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			updateToolbox();
		}
	};
	public UndoActionListener undoListener = new UndoRefreshListener(this);

	public QPScrollPopupActionBar(View parentView, QOToolboxClickListener listener) {
		super(parentView, listener);
	}

	@Override
	protected void createItemsList() {
		// Each call rebuilds the track from scratch, so views from an earlier build do not pile
		// up.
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
				// If there is neither a custom view nor a built view, the item is skipped, and so
				// is the separator after it.
				customView = buildViewNoSelector(text, icon, layoutOrientation);
			}

			if (customView != null) {
				customView.setFocusable(true);
				customView.setClickable(true);
				customView.setEnabled(qoToolboxItem.isEnabled());
				customView.setVisibility(qoToolboxItem.getVisibility());
				customView.setId(id);

				mTrack.addView(customView);

				customView.setOnLongClickListener(new ItemTitleLongClickListener(this, id));

				// Items whose id is a key of mSubItemsMap open a sub-item list on click, and all
				// others report the click directly.
				if (!mSubItemsMap.containsKey(superGroupId)) {
					customView.setOnClickListener(new ItemClickListener(this, id));
				} else {
					customView.setOnClickListener(new SubItemsClickListener(this, id));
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
		// updateToolbox reads both states again from UndoManager, so the flag is not passed on and
		// one message serves both callbacks.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onUndoAvailable(boolean enable) {
		handler.sendEmptyMessage(0);
	}

	/**
	 * Item ids are resolved by resource name, and each button is set from the current canUndo or
	 * canRedo.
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

	static class UndoRefreshListener implements UndoActionListener {

		private QPScrollPopupActionBar bar;

		UndoRefreshListener(QPScrollPopupActionBar bar) {
			this.bar = bar;
		}

		@Override
		public void onUndoActionFinished(UndoAction action) {
			// Refreshes after an undo action completes so the buttons reflect the new history. A
			// start needs no refresh.
			bar.handler.sendEmptyMessage(0);
		}

		@Override
		public void onUndoActionStarted(UndoAction action) {

		}
	}

	/**
	 * A long press on a presentation bar item shows its title.
	 */
	static class ItemTitleLongClickListener implements View.OnLongClickListener {

		private QPScrollPopupActionBar bar;
		private int itemId;

		ItemTitleLongClickListener(QPScrollPopupActionBar bar, int itemId) {
			this.bar = bar;
			this.itemId = itemId;
		}

		@Override
		public boolean onLongClick(View v) {
			bar.showToast(itemId);
			return true;
		}
	}

	static class ItemClickListener implements View.OnClickListener {

		private QPScrollPopupActionBar bar;
		private int itemId;

		ItemClickListener(QPScrollPopupActionBar bar, int itemId) {
			this.bar = bar;
			this.itemId = itemId;
		}

		@Override
		public void onClick(View v) {
			// Undo and redo register undoListener before the click is forwarded, so the action's
			// finish triggers a refresh. Any other item closes the bar first.
			boolean isUndoRedoButton = false;
			if (itemId == ResourceHelper.getMenuItemId("menu_quickpoint_undo")) {
				isUndoRedoButton = true;
			} else if (itemId == ResourceHelper.getMenuItemId("menu_quickpoint_redo")) {
				isUndoRedoButton = true;
			}
			if (isUndoRedoButton) {
				UndoManager.getInstance().addUndoActionListener(bar.undoListener);
			} else {
				bar.dismiss();
			}
			bar.mListener.onToolboxItemClicked(itemId);
		}
	}

	static class SubItemsClickListener implements View.OnClickListener {

		private QPScrollPopupActionBar bar;
		private int itemId;

		SubItemsClickListener(QPScrollPopupActionBar bar, int itemId) {
			this.bar = bar;
			this.itemId = itemId;

		}

		@Override
		public void onClick(View v) {
			// Dismissing the open toolbox first means a second click on the item that opened it
			// only closes it. A click on a different owner closes the old list and opens the new
			// one.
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
}
