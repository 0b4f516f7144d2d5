/*
 * Replaces the next match of the replace bar's query. The query becomes a regular expression, and
 * both texts go onto the bar's ReplaceController. The controller then looks for a case-insensitive
 * match starting from its cursor cell. Only after a match does it tell its listener and start a
 * ReplaceOnceTask on a new thread; without one, the controller's onNotFound runs instead.
 */
package com.qo.android.quicksheet.search;

import android.view.View;

import java.util.regex.Pattern;

import unnamed.PatternUtils;
import unnamed.QSReplaceBar;
import unnamed.ReplaceController;
import unnamed.ReplaceOnceTask;
import unnamed.KeyboardHelper;

public class ReplaceBarReplaceClickListener implements View.OnClickListener {
    private QSReplaceBar searchBar;
    private KeyboardHelper keyboardHelper;

    public ReplaceBarReplaceClickListener(QSReplaceBar searchBar, KeyboardHelper keyboardHelper) {
        this.searchBar = searchBar;
        this.keyboardHelper = keyboardHelper;
    }
    
    @Override
    public void onClick (View v) {
        KeyboardHelper.hideKeyboard(v);
        
        final String finalQuery = searchBar.searchField.getText().toString();
        final String replaceWith = searchBar.replaceField.getText().toString();
        
        // Query becomes a regex. An empty regex or null replacement returns before any search
        // starts.
        String replaceString = PatternUtils.toRegex(finalQuery);
        if (replaceString == null || replaceString.length() == 0 || replaceWith == null) {
            return;
        }
        // beginSearch runs before the find, so it also runs on the not-found path.
        searchBar.beginSearch();
        ReplaceController replaceController = searchBar.replaceController;
        replaceController.searchText = replaceString;
        replaceController.replaceText = replaceWith;
        // Case-insensitive match from the cursor cell. The replace thread starts only when a match
        // is found.
        Pattern replaceSequence = Pattern.compile(replaceString, Pattern.CASE_INSENSITIVE);
        // The compiled pattern serves only this find, while ReplaceOnceTask gets the uncompiled
        // regex string.
        if (replaceController.find(replaceSequence, replaceController.cursor.getRow(), replaceController.cursor.getColumn())) {
            replaceController.listener.onReplaceStarted(replaceController);
            new Thread(new ReplaceOnceTask(replaceController, replaceString), "Replace Once Thread").start();
        } else {
            replaceController.onNotFound();
        }

    }
}
