/*
 * A dialog at the top of the screen that drives a SearchController from two text fields: the
 * constructor inflates the layout, looks up each view by resource name and wires the field and
 * buttons to small listener classes that all hold the same bar. Every button first hides the soft
 * keyboard, then reads the find field (and, to replace, the replace field) at click time and calls
 * the controller. Find, next and previous do nothing while the find field is empty. Search mode is
 * switched on when the bar is built and off by the dismiss listener, so one bar's lifetime
 * brackets one search session.
 */
package com.qo.android.quickword.search;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.Quickword;

import com.qo.logger.Log;
import unnamed.KeyboardHelper;
import unnamed.SearchController;

/**
 * The replace bar: a find field with find, previous and next, and a drawer with the replace field,
 * replace and replace all.
 */
public class QWReplaceBar extends Dialog {

    /** The row that opens under the find row. */
    public static class Drawer {
        /**
         * The replace row; its visibility alone is the drawer's state.
         */
        private final View content;

        Drawer(View content) {
            this.content = content;
        }

        /**
         * Only VISIBLE counts as open, so an INVISIBLE row reads as closed and toggle would make
         * it visible.
         */
        public boolean isOpen() {
            return content.getVisibility() == View.VISIBLE;
        }

        public void toggle() {
            // Flips between VISIBLE and GONE; GONE also gives up the row's layout space.
            content.setVisibility(isOpen() ? View.GONE : View.VISIBLE);
        }
    }

    public final Activity activity;
    public final SearchController searchController;
    public final TextView findField;
    public final TextView replaceField;
    public final Drawer drawer;

    public QWReplaceBar(Quickword activity) {
        super(activity);
        this.activity = activity;
        searchController = activity.getSearchController();
        // The layout and every view below are looked up by name through ResourceHelper, so
        // renaming a resource means renaming it here too.
        setContentView(ResourceHelper.getLayoutId("qw_replace_bar"));
        // Anchors the dialog window to the top, leaving the page below it in view.
        getWindow().setGravity(Gravity.TOP);
        findField = (TextView) findViewById(id("replace_bar_find_field"));
        replaceField = (TextView) findViewById(id("replace_bar_replace_field"));
        drawer = new Drawer(findViewById(id("replace_bar_drawer")));
        // One helper instance is handed to every listener, while keyboard hiding itself goes
        // through the static hideKeyboard.
        KeyboardHelper keys = new KeyboardHelper();
        findField.setOnEditorActionListener(new SearchActionListener(this, keys));
        // Next is wired inline and mirrors PreviousClickListener, with findNext in place of
        // findPrevious.
        findViewById(id("replace_bar_next")).setOnClickListener(v -> {
            KeyboardHelper.hideKeyboard(v);
            if (findField.getText().length() != 0) {
                searchController.findNext();
            }
        });
        findViewById(id("replace_bar_prev")).setOnClickListener(new PreviousClickListener(this, keys));
        findViewById(id("replace_bar_find")).setOnClickListener(new FindClickListener(this, keys));
        findViewById(id("replace_bar_drawer_find")).setOnClickListener(new DrawerFindClickListener(this, keys));
        findViewById(id("replace_bar_replace")).setOnClickListener(new ReplaceClickListener(this, keys));
        findViewById(id("replace_bar_replace_all")).setOnClickListener(new ReplaceAllClickListener(this, keys));
        findViewById(id("replace_bar_toggle")).setOnClickListener(v -> drawer.toggle());
        // Pairs with the call below, so search mode stays on from construction until the dialog is
        // dismissed, whatever closes it.
        setOnDismissListener(d -> searchController.setSearchMode(false));
        // Runs after all views are wired, so the controller enters search mode only once the bar
        // is complete.
        searchController.setSearchMode(true);
    }

    /**
     * Shorthand for the name-based view id lookup used for every view of the bar.
     */
    private static int id(String name) {
        return ResourceHelper.getViewId(name);
    }

    /** Finds the find field's text, where it has any. */
    public void find() {
        // Reads the field at call time, so the text searched is whatever is typed when the button
        // or key fires.
        String text = findField.getText().toString();
        // An empty field starts no search and leaves the controller as it is.
        if (!text.isEmpty()) {
            searchController.search(text);
        }
    }

    /** Replaces the current match of the find field's text by the replace field's. */
    public static void replaceCurrent(QWReplaceBar bar) {
        // Unlike find, this makes no emptiness check, and both texts, even empty ones, go straight
        // to the controller.
        bar.searchController.replace(bar.findField.getText().toString(), bar.replaceField.getText().toString());
    }

    public static class SearchActionListener
        implements TextView.OnEditorActionListener
    {
        private QWReplaceBar replaceBar;
        private KeyboardHelper keyHelper;

        public SearchActionListener(QWReplaceBar replaceBar, KeyboardHelper keyHelper)
        {
            this.replaceBar = replaceBar;
            this.keyHelper = keyHelper;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
            // The keyboard's search key works like the Find button: the keyboard is hidden, find
            // runs and the action is consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                KeyboardHelper.hideKeyboard(textView);
                replaceBar.find();
                return true;
            }
            // NEXT is consumed while the drawer is closed. All other actions fall through to default
            // handling.
            if ((actionId == EditorInfo.IME_ACTION_NEXT) && (!replaceBar.drawer.isOpen())) {
                return true;
            }
            return false;
        }
    }

    public static class PreviousClickListener
        implements View.OnClickListener
    {
        private QWReplaceBar replaceBar;
        private KeyboardHelper keyHelper;

        public PreviousClickListener(QWReplaceBar replaceBar, KeyboardHelper keyHelper)
        {
            this.replaceBar = replaceBar;
            this.keyHelper = keyHelper;
        }

        @Override
        public void onClick(View view)
        {
            // Hidden before the check, so the keyboard goes away even when nothing is searched.
            KeyboardHelper.hideKeyboard(view);
            String findText = replaceBar.findField.getText().toString();
            // With an empty find field the click does nothing beyond hiding the keyboard.
            if ((findText != null) && (findText.length() != 0)) {
                replaceBar.searchController.findPrevious();
            }
        }
    }

    public static class FindClickListener
        implements View.OnClickListener
    {
        private QWReplaceBar replaceBar;
        private KeyboardHelper keyHelper;

        public FindClickListener(QWReplaceBar replaceBar, KeyboardHelper keyHelper)
        {
            this.replaceBar = replaceBar;
            this.keyHelper = keyHelper;
        }

        @Override
        public void onClick(View view)
        {
            KeyboardHelper.hideKeyboard(view);
            // Same path as the keyboard's search action and the drawer's find button.
            replaceBar.find();
        }
    }

    /**
     * Second find trigger, behaving like FindClickListener: hide the keyboard, then run find.
     */
    public static class DrawerFindClickListener
        implements View.OnClickListener
    {
        private QWReplaceBar replaceBar;
        private KeyboardHelper keyHelper;

        public DrawerFindClickListener(QWReplaceBar replaceBar, KeyboardHelper keyHelper)
        {
            this.replaceBar = replaceBar;
            this.keyHelper = keyHelper;
        }

        @Override
        public void onClick(View view)
        {
            KeyboardHelper.hideKeyboard(view);
            replaceBar.find();
        }
    }

    public static class ReplaceClickListener
        implements View.OnClickListener
    {
        private QWReplaceBar replaceBar;
        private KeyboardHelper keyHelper;

        public ReplaceClickListener(QWReplaceBar replaceBar, KeyboardHelper keyHelper)
        {
            this.replaceBar = replaceBar;
            this.keyHelper = keyHelper;
        }

        @Override
        public void onClick(View view)
        {
            KeyboardHelper.hideKeyboard(view);
            // Goes through the static helper, which sends the current texts of both fields to the
            // controller.
            QWReplaceBar.replaceCurrent(replaceBar);
        }
    }

    public static class ReplaceAllClickListener
        implements View.OnClickListener
    {
        private QWReplaceBar replaceBar;
        private KeyboardHelper keyHelper;

        public ReplaceAllClickListener(QWReplaceBar replaceBar, KeyboardHelper keyHelper)
        {
            this.replaceBar = replaceBar;
            this.keyHelper = keyHelper;
        }

        @Override
        public void onClick(View view)
        {
            KeyboardHelper.hideKeyboard(view);
            // Searches the find text first, so the controller has run a search for it before
            // replacing every match.
            replaceBar.find();
            String findText = replaceBar.findField.getText().toString();
            String replaceText = replaceBar.replaceField.getText().toString();
            // Only a non-empty find text triggers replacing; an empty replace text still passes.
            if ((findText != null) && (findText.length() != 0) && (replaceText != null))
            {
                // Turns on the activity window's indeterminate progress indicator before the
                // replace-all call; this listener never turns it off.
                replaceBar.activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
                        Window.PROGRESS_VISIBILITY_ON);
                replaceBar.searchController.replaceAll(findText, replaceText);
                // Test hook, logged after replaceAll returns.
                Log.verbose("TESTPOINT: Replace all occured");
            }
        }
    }
}
