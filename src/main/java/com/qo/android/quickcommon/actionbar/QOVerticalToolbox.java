package com.qo.android.quickcommon.actionbar;

import android.view.View;

/**
 * The submenu of an action bar item: the vertical toolbox with an arrow at the item. parentView is
 * the item whose submenu it is. Closing it from the bar (a drag, a second tap) leaves the bar open;
 * a tap on one of its items closes the bar too.
 */
public class QOVerticalToolbox extends com.qo.android.quickcommon.popuptoolbox.QOVerticalToolbox {

    public QOVerticalToolbox(View itemView, QOToolboxClickListener listener, View clickedView) {
        super(itemView != null ? itemView : clickedView, listener);
        parentView = clickedView;
    }

    public void setBackground(View anchor) {
        setAnchor(anchor);
    }

    public void setQOScrollPopupToolbox(QOScrollPopupActionBar bar) {
        parentToolbox = bar;
    }

    public void setBackgroundColorRes(int colorRes) {
        setBackgroundColor(colorRes);
    }

    public void addToolboxItem(QOToolboxItem item) {
        addItem(item.getIcon(), item.getText(), item.getId(), item.isEnabled());
    }

    public boolean isActive() {
        return isShowing();
    }

    @Override
    public void dismiss() {
        collapse();
    }

    /** On rotation the submenu no longer points at its item: it closes, the bar stays. */
    public void onConfigurationChanged() {
        if (isShowing()) {
            collapse();
        }
    }
}
