package com.qo.android.quickpoint;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import com.qo.android.base.ResourceHelper;

import unnamed.StaticActionBarHost;
import unnamed.UndoRedoAvailabilityListener;

/**
 * The static action bar of the presentation editor on a tablet: a button for each item of the
 * editor's menu, and Close, which ends the editor. The bar scrolls sideways when it is wider than
 * the screen; Undo and Redo follow the undo history.
 */
public class QPStaticActionBarControl extends StaticActionBarHost implements UndoRedoAvailabilityListener {

    public final ViewGroup bar;

    public QPStaticActionBarControl(Quickpoint quickpoint) {
        activity = quickpoint;
        bar = (ViewGroup) quickpoint.findViewById(ResourceHelper.getViewId("qp_static_action_bar"));
        Menu menu = new PopupMenu(quickpoint, bar).getMenu();
        quickpoint.getMenuInflater().inflate(ResourceHelper.getLayoutId("quickpoint_menu"), menu);
        addButtons(quickpoint, menu);
        Button close = new Button(quickpoint);
        close.setId(ResourceHelper.getViewId("qp_action_close"));
        close.setText(ResourceHelper.getStringId("qp_close"));
        close.setOnClickListener(new CloseClickListener(this));
        bar.addView(close);
        bar.setVisibility(ViewGroup.VISIBLE);
    }

    /** A button for each item; an item with a submenu gives the buttons of its submenu's items. */
    private void addButtons(Quickpoint quickpoint, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                addButtons(quickpoint, item.getSubMenu());
                continue;
            }
            Button button = new Button(quickpoint);
            button.setId(item.getItemId());
            button.setText(item.getTitle());
            button.setOnClickListener(v -> quickpoint.onToolboxItemClicked(item.getItemId()));
            bar.addView(button);
        }
    }

    @Override
    public void onUndoAvailable(boolean enable) {
        bar.findViewById(ResourceHelper.getMenuItemId("menu_quickpoint_undo")).setEnabled(enable);
    }

    @Override
    public void onRedoAvailable(boolean enable) {
        bar.findViewById(ResourceHelper.getMenuItemId("menu_quickpoint_redo")).setEnabled(enable);
    }

    public static class CloseClickListener
    implements View.OnClickListener {
        private StaticActionBarHost owner;

        public CloseClickListener(StaticActionBarHost owner){
            this.owner = owner;
        }

      @Override
      public void onClick(View v) {
    	  // A click closes the whole host activity, not just the bar.
    	  owner.activity.finish();
      }
    }
}
