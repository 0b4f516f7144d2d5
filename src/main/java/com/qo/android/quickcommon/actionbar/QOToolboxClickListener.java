package com.qo.android.quickcommon.actionbar;

/**
 * Told the id of the toolbar or submenu item tapped.
 */
public interface QOToolboxClickListener {

    void onToolboxItemClicked(int id);
}
