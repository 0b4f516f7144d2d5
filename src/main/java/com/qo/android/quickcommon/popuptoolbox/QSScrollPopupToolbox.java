/*
 * Toolbox used by the spreadsheet editor. It disables row or column insert/delete items when their
 * flags are off, and rebuilds item rows with reused cached views, long-press toasts and submenu
 * handling. Undo and redo clicks keep the toolbox open and refresh both items' enabled state from
 * ActionHistory; other clicks close it. The asynchronous constructor also runs a ToolboxUpdateTask
 * once on a single background thread.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import com.qo.android.base.ResourceHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.qo.android.quickcommon.actionbar.QOToolboxItem;
import com.qo.android.quickcommon.actionbar.QOToolboxClickListener;
import unnamed.ToolboxUpdateListener;
import unnamed.ToolboxUpdateTask;
import unnamed.ActionHistory;

public class QSScrollPopupToolbox extends QOScrollPopupToolbox
  implements ToolboxUpdateListener
{
  /**
   * Read only when items are created, so changing these flags affects items built afterwards.
   */
  public boolean columnOpsEnabled = true;
  public boolean rowOpsEnabled = true;

  /**
   * Volatile, so values written by the click handlers are seen by other threads.
   */
  public volatile long lastClickTime = 0L;
  public volatile boolean needsRefresh = false;

  private ExecutorService executor = null;

  public QSScrollPopupToolbox(View CohortListView, QOToolboxClickListener listener)
  {
    super(CohortListView, listener);
  }

  public QSScrollPopupToolbox(View CohortListView, QOToolboxClickListener listener, boolean isAsync) {
    super(CohortListView, listener);
    if (isAsync) {
      // Shutting down right after execute lets the one queued task finish but accepts no more, so
      // the thread ends once the task returns.
      this.executor = Executors.newSingleThreadExecutor();
      this.executor.execute(new ToolboxUpdateTask(this));
      this.executor.shutdown();
    }
  }

  @Override
  protected final QOToolboxItem createItem(MenuItem item) {
    boolean isRowOp = item.getItemId() == ResourceHelper.getMenuItemId("menu_quicksheet_insert_row") || 
      item.getItemId() == ResourceHelper.getMenuItemId("menu_quicksheet_delete_row");

    boolean isColumnOp = item.getItemId() == ResourceHelper.getMenuItemId("menu_quicksheet_insert_column") || 
      item.getItemId() == ResourceHelper.getMenuItemId("menu_quicksheet_delete_column");

    // Only ever disables: a row or column item already disabled on the MenuItem stays disabled
    // even when the flag is true.
    if (((!this.rowOpsEnabled) && (isRowOp)) || ((!this.columnOpsEnabled) && (isColumnOp))) {
      item.setEnabled(false);
    }
    return super.createItem(item);
  }

  @Override
  protected final void buildItemViews() {
    // Cleared first because cached row views are re-added on each build, and an attached view
    // cannot be added to a second parent.
    this.tracksContainer.removeAllViews();
    for (int i = 0; i < this.items.size(); i++) {
      final int id = ((QOToolboxItem)this.items.get(i)).getId();
      String title = ((QOToolboxItem)this.items.get(i)).getText();
      Drawable icon = ((QOToolboxItem)this.items.get(i)).getIcon();
      int orientation = ((QOToolboxItem)this.items.get(i)).getLayoutOrientation();
      final int itemId = ((QOToolboxItem)this.items.get(i)).getId();
      View itemView = ((QOToolboxItem)this.items.get(i)).getCustomView();
      if (itemView == null) {
        itemView = createItemView(title, icon, orientation);
        ((QOToolboxItem)this.items.get(i)).setCustomView(itemView);
      }
      if (itemView != null) {
        itemView.setFocusable(true);
        itemView.setClickable(true);
        itemView.setId(itemId);

        this.tracksContainer.addView(itemView);
        itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
          public boolean onLongClick(View view) {
            showToastForItem(itemId);
            return true;
          }
        });
        if (!this.submenus.containsKey(id))
          itemView.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v) {
              // Records the click time before notifying the listener.
              QSScrollPopupToolbox.this.lastClickTime = System.currentTimeMillis();
              QSScrollPopupToolbox.this.listener.onToolboxItemClicked(itemId);
              // The listener runs first, and only then is undo/redo state refreshed or the toolbox
              // closed, the reverse of the order used by the presentation toolbox.
              if (itemId == ResourceHelper.getMenuItemId("menu_quicksheet_undo") || 
                itemId == ResourceHelper.getMenuItemId("menu_quicksheet_redo"))
              {
                QSScrollPopupToolbox.this.needsRefresh = true;
                QSScrollPopupToolbox.this.onToolboxUpdate();
              } else {
                QSScrollPopupToolbox.this.close();
              }
            }
          });
        else {
          itemView.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View view) {
              // Opening a submenu clears any pending refresh request left by an earlier undo or
              // redo click.
              QSScrollPopupToolbox.this.needsRefresh = false;
              QSScrollPopupToolbox.this.openVerticalToolbox(itemId);
            }
          });
        }
        if ((this.delimitersEnabled) && (i < this.items.size() - 1)) {
          View delimeter = createIconView(ResourceHelper.getDrawableId("sm_toolbar_delimeter"));
          if (delimeter != null) {
            delimeter.setId(View.NO_ID);

            this.tracksContainer.addView(delimeter);
          }
        }
      }
    }

    // Runs after every rebuild so undo and redo match the current history even when nothing was
    // clicked.
    onToolboxUpdate();
  }

  @Override
  protected final void configureVerticalToolbox()
  {
    // Sets the submenu colour here; the vertical toolbox applies it when it next builds its
    // drawables.
    this.verticalToolbox.setBackgroundColor(ResourceHelper.getColorId("QS_vtoolbox_background"));
  }

  /**
   * Each of undo and redo is enabled exactly when the action history says that action is possible.
   */
  @Override
  public void onToolboxUpdate()
  {
    if (ActionHistory.getInstance().canUndo())
      setItemEnabled(ResourceHelper.getMenuItemId("menu_quicksheet_undo"), true);
    else {
      setItemEnabled(ResourceHelper.getMenuItemId("menu_quicksheet_undo"), false);
    }
    if (ActionHistory.getInstance().canRedo())
      setItemEnabled(ResourceHelper.getMenuItemId("menu_quicksheet_redo"), true);
    else
      setItemEnabled(ResourceHelper.getMenuItemId("menu_quicksheet_redo"), false);
  }
}
