/*
 * An editor toolbar whose items are addressed by action id: items are added at the top level or
 * under a parent id, where they form a vertical toolbox submenu. The host enables, hides, relabels
 * or removes items by id, shows, updates or dismisses the bar, and passes configuration changes on
 * so the bar can adjust.
 */
package com.qo.android.quickcommon.actionbar;

import android.view.View;

import java.util.List;

/**
 * An editor's toolbar of items with optional submenus, as its host changes and shows it.
 */
public interface QOActionBar {

    void appendItem(QOToolboxItem item);

    void appendSubItem(int parentId, QOToolboxItem item);

    View createGetView();

    void dismiss();

    void dismissVerticalToolbox();

    void enableItem(int actionId, boolean enable);

    QOToolboxItem getItem(int actionId);

    View getItemViewById(int id);

    List getItems();

    boolean isActive();

    boolean isVerticalToolboxActive();

    void onConfigurationChanged();

    void removeItem(int actionId);

    void resetContent();

    void setBackgroundColor(int color);

    void setBackgroundColorRes(int colorRes);

    void setHasSeparators(boolean newValue);

    void setItemIcon(int actionId, int textIconId);

    void setItemText(int actionId, String value);

    void setItemVisibility(int actionId, int visibility);

    void setItemsVisibility(int visibility);

    void setmAnimStyle(int mAnimStyle);

    void show();

    void update();
}
