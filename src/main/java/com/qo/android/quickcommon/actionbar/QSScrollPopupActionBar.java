/*
 * Spreadsheet version of the scrolling popup toolbar: it builds the item track, keeps the sheet
 * undo and redo items in step with ActionHistory, and disables row or column insert and delete for
 * some selection modes. Action-history, toolbox-update and undo-state callbacks all go through
 * updateUndoRedoEnabled, which reads ActionHistory on the calling thread and posts the result to
 * parentView so enableItem runs on the UI thread. Selection-mode changes only set flags, and
 * getToolboxItem applies them when a menu item is next turned into a toolbox item.
 */
package com.qo.android.quickcommon.actionbar;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import com.qo.android.base.ResourceHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActionListener;
import unnamed.ActionHistory;
import unnamed.SelectionListener;
import unnamed.ToolboxUpdateListener;
import unnamed.ToolboxUpdateTask;
import unnamed.CellRange;
import unnamed.SheetEditAction;

public class QSScrollPopupActionBar extends QOScrollPopupActionBar implements QOScrollPopupActionBar.UpdateToolboxListener,
		ActionListener, SelectionListener, ToolboxUpdateListener {

	private boolean canChangeRowQuantity = true;
	private boolean canChangeColumnQuantity = true;
	volatile long timestamp = 0;
	volatile boolean subMenuPending = false;
	
	private ExecutorService executor = null;
	/**
	 * While true, undo and redo stay disabled whatever the history holds.
	 */
	private boolean formulaBuilderMode = false;

	public QSScrollPopupActionBar(View parentView, QOToolboxClickListener listener) {
		super(parentView, listener);
	}

	public QSScrollPopupActionBar(View parentView, QOToolboxClickListener listener, boolean changeUndoRedoActionStateAlways) {
		super(parentView, listener);
		if (changeUndoRedoActionStateAlways) {
			// One background thread runs a single ToolboxUpdateTask with this bar as its listener.
			// shutdown lets that task finish but accepts no further tasks.
			executor = Executors.newSingleThreadExecutor();
			executor.execute(new ToolboxUpdateTask(this));
			executor.shutdown();
		}
	}
	
	private void updateUndoRedoEnabled() {
		// Example: canUndo true with formula builder mode on gives undoEnabled false.
		final boolean undoEnabled = ActionHistory.getInstance().canUndo() && !formulaBuilderMode;
		final boolean redoEnabled = ActionHistory.getInstance().canRedo() && !formulaBuilderMode;
		// The values are captured now and applied later on the view's UI thread, so a later
		// history change needs its own post.
		parentView.post(new UndoRedoStateUpdater(this, undoEnabled, redoEnabled));
	}

	@Override
	protected void changeVerticalToolboxBackgroundColor() {
		mVerticalToolbox.setBackgroundColorRes(ResourceHelper.getColorId("QS_vtoolbox_background"));
	}

	@Override
	protected void createItemsList() {
		mTrack.removeAllViews();
		for (int i = 0; i < mItemsList.size(); ++i) {
			final int superGroupId = mItemsList.get(i).getId();
			String text = mItemsList.get(i).getText();
			Drawable icon = mItemsList.get(i).getIcon();
			final int layoutOrientation = mItemsList.get(i).getLayoutOrientation();
			final int id = mItemsList.get(i).getId();
			View customView = mItemsList.get(i).getCustomView();
			if (customView == null) {
				customView = buildViewNoSelector(text, icon, layoutOrientation);
			}
			if (customView != null) {
				customView.setFocusable(true);
				customView.setClickable(true);
				customView.setId(id);

				mTrack.addView(customView);
				// Long presses are consumed with no action, so they do not go on to trigger the
				// click listener.
				customView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						return true;
					}
				});
				if (!mSubItemsMap.containsKey(superGroupId)) {
					// Plain items only forward the click. Unlike the presentation bar, they
					// neither dismiss the bar nor touch undo state.
					customView.setOnClickListener(new View.OnClickListener() {
						private int itemId = superGroupId;

						@Override
						public void onClick(View v) {
							mListener.onToolboxItemClicked(itemId);
						}

					});
				} else {
					customView.setOnClickListener(new SubItemsClickListener(this, id));
				}
				if (mHasSeparators && i < mItemsList.size() - 1) {
					View separator = getSelectorView(ResourceHelper.getDrawableId("sm_toolbar_delimeter"));
					if (separator != null) {
						separator.setId(SEPARATOR_ID);
						mTrack.addView(separator);
					}
				}
			}
		}

		// Views built here take no enabled state from their items, so undo and redo are refreshed
		// from the history right after the rebuild.
		this.onToolboxUpdate();
	}

	@Override
	protected QOToolboxItem getToolboxItem(MenuItem item) {
		// Example: with canChangeRowQuantity false, the insert-row and delete-row items are
		// disabled. Every other item, including the column ones while columns are allowed, is set
		// enabled again.
		if ((!canChangeRowQuantity
				&& (item.getItemId() == ResourceHelper.getMenuItemId("menu_quicksheet_insert_row") || item.getItemId() == ResourceHelper
						.getMenuItemId("menu_quicksheet_delete_row")))
				|| (!canChangeColumnQuantity
						&& (item.getItemId() == ResourceHelper
								.getMenuItemId("menu_quicksheet_insert_column") || item.getItemId() == ResourceHelper
								.getMenuItemId("menu_quicksheet_delete_column")))) {
			item.setEnabled(false);
		} else {
			item.setEnabled(true);
		}

		return super.getToolboxItem(item);
	}

	public boolean isCanChangeColumnQuantity() {
		return canChangeColumnQuantity;
	}

	public boolean isCanChangeRowQuantity() {
		return canChangeRowQuantity;
	}

	@Override
	public void onActionAdded() {
		updateUndoRedoEnabled();
	}

	@Override
	public void onSelectionChanged(CellRange cellRange) {
	}

	@Override
	public void onSelectionModeChanged(int selectionMode) {
		// Mode 3 blocks column insert and delete, and mode 4 blocks row insert and delete. Any
		// other mode allows both.
		setCanChangeColumnQuantity(selectionMode != 3);
		setCanChangeRowQuantity(selectionMode != 4);
	}

	@Override
	public void onToolboxUpdate() {
		updateUndoRedoEnabled();
	}

	@Override
	public void onUndoRedoStateChanged(SheetEditAction actionID) {
		updateUndoRedoEnabled();
	}

	public void setCanChangeColumnQuantity(boolean canChangeColumnQuantity) {
		this.canChangeColumnQuantity = canChangeColumnQuantity;
	}

	public void setCanChangeRowQuantity(boolean canChangeRowQuantity) {
		this.canChangeRowQuantity = canChangeRowQuantity;
	}
	
	public void setFormulaBuilderMode(boolean isFBMode){
		formulaBuilderMode = isFBMode;
	}

	static class SubItemsClickListener implements View.OnClickListener {

		private QSScrollPopupActionBar bar;
		private int itemId;

		SubItemsClickListener(QSScrollPopupActionBar bar, int itemId) {
			this.bar = bar;
			this.itemId = itemId;
		}

		@Override
		public void onClick(View v) {
			// Cleared on every sub-item click, before the toolbox check.
			bar.subMenuPending = false;
			if (bar.isVerticalToolboxActive()) {
				bar.mVerticalToolbox.dismiss();
				// Same rule as in the presentation bar: clicking the owner again only closes its
				// list.
				if (bar.mVerticalToolbox == null || bar.mVerticalToolbox.parentView.getId() == v.getId()) {
					// repetitive click in the same item
					return;
				}
			}

			bar.createSubItemsList(itemId, v);

		}
	}

	static class UndoRedoStateUpdater implements Runnable {
		private QSScrollPopupActionBar bar;

		private boolean undoEnabled;
		private boolean redoEnabled;

		UndoRedoStateUpdater(QSScrollPopupActionBar bar, boolean undoEnabled, boolean redoEnabled) {
			this.bar = bar;
			this.undoEnabled = undoEnabled;
			this.redoEnabled = redoEnabled;
		}

		@Override
		public void run() {
			// Both ids are resolved by resource name when the runnable runs.
			bar.enableItem(ResourceHelper.getMenuItemId("menu_quicksheet_undo"), undoEnabled);
			bar.enableItem(ResourceHelper.getMenuItemId("menu_quicksheet_redo"), redoEnabled);
		}
	}
}
