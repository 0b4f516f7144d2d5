/*
 * Handles the keyboard's action key in the replace bar's text field. Search hides the keyboard and
 * then finds the next match.
 */
package com.qo.android.quicksheet.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import unnamed.KeyboardHelper;
import unnamed.QSReplaceBar;

public class ReplaceBarSearchActionListener implements TextView.OnEditorActionListener {
    private QSReplaceBar searchBar;
    private KeyboardHelper keyboardHelper;

    public ReplaceBarSearchActionListener(QSReplaceBar searchBar, KeyboardHelper keyboardHelper) {
        this.searchBar = searchBar;
        this.keyboardHelper = keyboardHelper;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardHelper.hideKeyboard(v);
            searchBar.findNext();
            return true;
        } else {
            // While the panel is closed, Next is consumed, so focus stays in this field. With the
            // panel open, it returns false and the default Next behaviour runs.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (!searchBar.panel.isOpen()) {
                    return true;
                }
            }
            return false;
        }
    }
}
