package com.qo.android.quicksheet.search;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.search.BaseSearchBar;
import com.qo.android.quicksheet.Quicksheet;

import unnamed.SearchTask;

/**
 * A implementation of an in-sheet search bar for the quicksheet.
 */
public class QSSearchBar extends BaseSearchBar {

    public Quicksheet quicksheet;

    public QSSearchBar(final Activity activity, final CharSequence title) {
        super(activity, title);
        quicksheet = (Quicksheet) activity;
    }

    /**
     * Only this constructor attaches the Enter key listener to the text field.
     */
    public QSSearchBar(final Activity activity, final int styleID) {
        super(activity, styleID);
        quicksheet = (Quicksheet) activity;
        txtField.setOnKeyListener(new EnterKeyListener(this));
        // the sheet replaces through its own replace bar
        searchReplaceBtn.setVisibility(View.GONE);
    }


    @Override
    public final void onSearchBarHeightChanged (final int height) {

    }

    @Override
    protected int getSearchBarBottomYCoordinate(final Activity activity) {
        // The cast requires the activity to be a Quicksheet.
        final int y = ((Quicksheet) activity).getSearchBarBottomY();

        return y;
    }

    /**
     * This is a method in Dialog
     * Called when a panel's menu item has been selected by the user.
     *
     * @param featureId     The panel that the menu is in.
     * @param item          The menu item that was selected.
     *
     * @return boolean      Return true to finish processing of selection, or
     *                      false to perform the long click behavior for this item
     */
    @Override
    public boolean onMenuItemSelected (final int featureId, final MenuItem item) {
        // The find item closes the bar and returns false. Every other item goes to the owner
        // activity.
        if (item.getItemId() == ResourceHelper.getMenuItemId("menu_quicksheet_find")) {
            dismiss();
            return false;
        } else {
            return this.getOwnerActivity().onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean dispatchKeyEvent (final KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void processSearch (final boolean isNextSearch, final String searchWhat) {

        // Skips when the sheet's find controller is already searching. Otherwise shows progress
        // and runs SearchTask on a separate thread.
        if (!quicksheet.getSheetController().findController.isSearching) {
            onSearchStarted();
            final Thread searchThread = new Thread(new SearchTask(this, isNextSearch, searchWhat));
            searchThread.setName("Search Thread");
            searchThread.start();
        }
    }

    @Override
    protected void setBackgroundColor() {
        final View searchBarLayout = this.findViewById(ResourceHelper.getViewId("dlg_search_layout"));
        searchBarLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Intentionally empty in this bar.
     */
    @Override
    protected void setSearchFieldHeight(final int height) {}

    @Override
    protected void searchAndReplace(final String search, final String replace) {}

    @Override
    protected void searchAndReplaceAll(final String search, final String replace) {}

    static class EnterKeyListener implements View.OnKeyListener {
        private QSSearchBar searchBar;

        EnterKeyListener(QSSearchBar searchBar) {
            this.searchBar = searchBar;
        }

        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            boolean isHandled = false;
            // Enter on key down starts a search only if the search button is visible and enabled.
            // Otherwise the key is left unhandled.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (searchBar.searchBtn.getVisibility() == View.VISIBLE && searchBar.searchBtn.isEnabled()) {
                    searchBar.startSearch();
                    isHandled = true;
                }
            }

            return isHandled;
        }
    }
}
