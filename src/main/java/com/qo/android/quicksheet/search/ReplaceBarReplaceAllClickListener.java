/*
 * Starts a replace-all from the replace bar. The query field becomes a regular expression, the
 * replacement is taken as typed, and both are stored on the bar's ReplaceController. The
 * controller's current match highlights are then cleared, and a ReplaceAllTask makes the
 * replacements on a new thread.
 */
package com.qo.android.quicksheet.search;

import android.view.View;

import java.util.ArrayList;
import java.util.Set;

import unnamed.PatternUtils;
import unnamed.QSReplaceBar;
import unnamed.ReplaceController;
import unnamed.ReplaceAllTask;
import unnamed.MatchHighlighter;
import unnamed.KeyboardHelper;

public class ReplaceBarReplaceAllClickListener implements View.OnClickListener {
    private QSReplaceBar searchBar;
    private KeyboardHelper keyboardHelper;

    public ReplaceBarReplaceAllClickListener(QSReplaceBar searchBar, KeyboardHelper keyboardHelper) {
        this.searchBar = searchBar;
        this.keyboardHelper = keyboardHelper;
    }
    
    @Override
    public void onClick(View v) {
        KeyboardHelper.hideKeyboard(v);

        String finalQuery = searchBar.searchField.getText().toString();
        String replaceWith = searchBar.replaceField.getText().toString();
        
        String replaceString = PatternUtils.toRegex(finalQuery);
        // Returns before any state is touched when the query gives no pattern. An empty
        // replacement field passes this check and goes on.
        if (replaceString == null || replaceString.length() == 0 || replaceWith == null) {
            return;
        }
        searchBar.beginSearch();
        ReplaceController replaceController = searchBar.replaceController;
        replaceController.searchText = replaceString;
        replaceController.replaceText = replaceWith;
        // Old highlights are cleared before the replace-all thread starts.
        if (replaceController.highlights != null && replaceController.highlights.size() > 0) {
            // The loop iterates a copy of the highlight set, so it is not disturbed if clear()
            // changes the controller's set.
            for (MatchHighlighter highlighter : new ArrayList<>((Set<MatchHighlighter>) replaceController.highlights)) {
                highlighter.clear();
            }
        }
        // Unlike replace once, no find runs first. The task works on its own thread.
        new Thread(new ReplaceAllTask(replaceController, replaceString), "Replace All Thread").start();
    }
}
