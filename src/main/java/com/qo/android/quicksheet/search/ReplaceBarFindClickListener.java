/*
 * Starts a find from the replace bar's search field. The keyboard is hidden, the typed query is
 * turned into a regular expression by PatternUtils, the bar enters its searching state, and a
 * FindTask runs the search on a new thread against the bar's find controller.
 */
package com.qo.android.quicksheet.search;

import android.view.View;

import unnamed.PatternUtils;
import unnamed.FindTask;
import unnamed.KeyboardHelper;
import unnamed.QSReplaceBar;

public class ReplaceBarFindClickListener implements View.OnClickListener {
    private QSReplaceBar searchBar;
    private KeyboardHelper keyboardHelper;

    public ReplaceBarFindClickListener(QSReplaceBar searchBar, KeyboardHelper keyboardHelper) {
        this.searchBar = searchBar;
        this.keyboardHelper = keyboardHelper;
    }

    @Override
    public void onClick(View v) {
        KeyboardHelper.hideKeyboard(v);

        String finalQuery = searchBar.searchField.getText().toString();
        // An empty query does nothing. beginSearch always runs, but a thread starts only when no
        // find is in progress.
        if (finalQuery == null || finalQuery.length() == 0) {
            return;
        }
        String searchString = PatternUtils.toRegex(finalQuery);
        searchBar.beginSearch();
        // This check keeps a second tap from starting another search thread on the same controller
        // while one is still running.
        if (!searchBar.findController.isSearching) {
            new Thread(new FindTask(searchBar.findController, searchString), "Search Thread").start();
        }
    }
}
