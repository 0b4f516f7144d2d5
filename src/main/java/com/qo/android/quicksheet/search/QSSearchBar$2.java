package com.qo.android.quicksheet.search;

import android.view.KeyEvent;
import android.view.View;

class QSSearchBar$2 implements View.OnKeyListener {
    private QSSearchBar searchBar;

    QSSearchBar$2(QSSearchBar searchBar) {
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
