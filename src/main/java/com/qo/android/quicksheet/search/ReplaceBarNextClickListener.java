/*
 * Click listener that forwards a tap to the replace bar's findNext. The search position and the
 * match handling stay in the bar; the listener holds only the references it was built with.
 */
package com.qo.android.quicksheet.search;

import android.view.View;

import unnamed.KeyboardHelper;
import unnamed.QSReplaceBar;

public class ReplaceBarNextClickListener implements View.OnClickListener {
    private QSReplaceBar searchBar;
    private KeyboardHelper keyboardHelper;

    public ReplaceBarNextClickListener(QSReplaceBar searchBar, KeyboardHelper keyboardHelper) {
        this.searchBar = searchBar;
        this.keyboardHelper = keyboardHelper;
    }
    
    @Override
    public void onClick(View v) {
        // Hides the keyboard, then advances to the next match.
        KeyboardHelper.hideKeyboard(v);
        searchBar.findNext();
    }
}
