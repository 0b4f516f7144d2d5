/*
 * Toolbox used by the presentation editor. It rebuilds item views from the inherited item list and
 * follows undo history changes through an event listener that it registers and unregisters with
 * UndoManager. Each row reuses the view cached on its item, shows a toast on long press, and on
 * click either opens a vertical submenu (for ids with a submenu entry) or notifies the listener.
 * Undo and redo clicks keep the toolbox open so they can be repeated; other clicks close it first.
 * Delimiters go between rows when enabled.
 */
package com.qo.android.quickcommon.popuptoolbox;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.qo.android.base.ResourceHelper;

import unnamed.ToolboxEventListener;
import unnamed.ToolboxEventListenerImpl;
import unnamed.ToolboxHandler;
import unnamed.UndoManager;
import com.qo.android.quickcommon.actionbar.QOToolboxItem;
import com.qo.android.quickcommon.actionbar.QOToolboxClickListener;

public class QPScrollPopupToolbox extends QOScrollPopupToolbox {
    public Handler handler;
    private ToolboxEventListener toolboxListener;

    public QPScrollPopupToolbox(View CohortListView, QOToolboxClickListener listener) {
        super(CohortListView, listener);
        this.handler = new ToolboxHandler(this);
        this.toolboxListener = new ToolboxEventListenerImpl(this);

        // The event listener follows the undo history while the toolbox is shown: registered when
        // it is built and at each show (buildItemViews), removed when it is dismissed.
        UndoManager.getInstance().addUndoActionListener(this.toolboxListener);
        // Wrapping the inherited dismiss behaviour keeps it intact while also detaching the undo
        // listener whenever the window closes.
        this.popupWindow.setOnDismissListener(new MenuDismissListener(this) {
            @Override
            public void onDismiss() {
                super.onDismiss();
                UndoManager.getInstance().removeUndoActionListener(toolboxListener);
            }
        });
    }

    @Override
    protected final void buildItemViews() {
        UndoManager.getInstance().addUndoActionListener(this.toolboxListener);
        this.tracksContainer.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            final int id = ((QOToolboxItem)this.items.get(i)).getId();
            String title = ((QOToolboxItem)this.items.get(i)).getText();
            Drawable icon = ((QOToolboxItem)this.items.get(i)).getIcon();
            int orientation = ((QOToolboxItem)this.items.get(i)).getLayoutOrientation();
            final int itemId = ((QOToolboxItem)this.items.get(i)).getId();
            View itemView = ((QOToolboxItem)this.items.get(i)).getCustomView();
            // The first build creates the row view and stores it on the item, so later builds add
            // that same view instead of inflating a new one.
            if (itemView == null) {
                itemView = createItemView(title, icon, orientation);
                ((QOToolboxItem)this.items.get(i)).setCustomView(itemView);
            }
            if (itemView != null) {
                itemView.setFocusable(true);
                itemView.setClickable(true);
                // The view id equals the item id; delimiters get View.NO_ID.
                itemView.setId(itemId);

                this.tracksContainer.addView(itemView);
                itemView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    public boolean onLongClick(View view) {
                        showToastForItem(itemId);
                        return true;
                    }
                });
                // An item whose id has a submenus entry opens the vertical toolbox instead of
                // reporting a click.
                if (!this.submenus.containsKey(id))
                    itemView.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v) {
                            boolean keepToolbox = itemId == ResourceHelper.getMenuItemId("menu_quickpoint_undo") || 
                            itemId == ResourceHelper.getMenuItemId("menu_quickpoint_redo");

                            // The toolbox closes before the listener runs, except for undo and
                            // redo, which leave it open for repeated presses.
                            if (!keepToolbox) {
                                QPScrollPopupToolbox.this.close();
                            }
                            QPScrollPopupToolbox.this.listener.onToolboxItemClicked(itemId);
                        }
                    });
                else {
                    itemView.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view) {
                            QPScrollPopupToolbox.this.openVerticalToolbox(itemId);
                        }
                    });
                }
                // Delimiters never follow the last item, and items whose view is null get no
                // delimiter.
                if ((this.delimitersEnabled) && (i < this.items.size() - 1)) {
                    View delimeter = createIconView(ResourceHelper.getDrawableId("sm_toolbar_delimeter"));
                    if (delimeter != null) {
                        delimeter.setId(View.NO_ID);

                        this.tracksContainer.addView(delimeter);
                    }
                }
            }
        }
    }

    @Override
    public final void hideVerticalToolbox()
    {
        // Only sets the suppress flag, so the vertical toolbox's next dismissal does not close
        // this toolbox; it does not close the submenu itself.
        if (this.verticalToolbox != null)
            this.verticalToolbox.suppressDismiss();
    }
}
