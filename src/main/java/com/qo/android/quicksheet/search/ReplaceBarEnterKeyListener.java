/*
 * Lets Enter in the replace bar run whichever action is showing. It finds the next match when the
 * find button is visible and enabled; otherwise it replaces when that button is.
 */
package com.qo.android.quicksheet.search;

import android.view.KeyEvent;
import android.view.View;

import unnamed.QSReplaceBar;

public class ReplaceBarEnterKeyListener implements View.OnKeyListener {
    private QSReplaceBar searchBar;

    public ReplaceBarEnterKeyListener(QSReplaceBar searchBar) {
        this.searchBar = searchBar;
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is handled, so each press acts once. Key-up and all other
        // keys return false and go on to the view.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (searchBar.findButton.getVisibility() == View.VISIBLE && searchBar.findButton.isEnabled()) {
                searchBar.findNext();
                return true;
            } else if (searchBar.replaceButton.getVisibility() == View.VISIBLE && searchBar.replaceButton.isEnabled()) {
                searchBar.replaceListener.onClick(searchBar.replaceButton);
                return true;
            }
        }
        return false;
    }
}
