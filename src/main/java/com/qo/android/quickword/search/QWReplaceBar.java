package com.qo.android.quickword.search;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.Quickword;

import unnamed.KeyboardHelper;
import unnamed.SearchController;

/**
 * The replace bar: a find field with find, previous and next, and a drawer with the replace field,
 * replace and replace all.
 */
public class QWReplaceBar extends Dialog {

    /** The row that opens under the find row. */
    public static class Drawer {
        private final View content;

        Drawer(View content) {
            this.content = content;
        }

        public boolean isOpen() {
            return content.getVisibility() == View.VISIBLE;
        }

        public void toggle() {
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
        setContentView(ResourceHelper.getLayoutId("qw_replace_bar"));
        getWindow().setGravity(Gravity.TOP);
        findField = (TextView) findViewById(id("replace_bar_find_field"));
        replaceField = (TextView) findViewById(id("replace_bar_replace_field"));
        drawer = new Drawer(findViewById(id("replace_bar_drawer")));
        KeyboardHelper keys = new KeyboardHelper();
        findField.setOnEditorActionListener(new QWReplaceBar$1(this, keys));
        findViewById(id("replace_bar_next")).setOnClickListener(v -> {
            KeyboardHelper.hideKeyboard(v);
            if (findField.getText().length() != 0) {
                searchController.findNext();
            }
        });
        findViewById(id("replace_bar_prev")).setOnClickListener(new QWReplaceBar$3(this, keys));
        findViewById(id("replace_bar_find")).setOnClickListener(new QWReplaceBar$4(this, keys));
        findViewById(id("replace_bar_drawer_find")).setOnClickListener(new QWReplaceBar$5(this, keys));
        findViewById(id("replace_bar_replace")).setOnClickListener(new QWReplaceBar$6(this, keys));
        findViewById(id("replace_bar_replace_all")).setOnClickListener(new QWReplaceBar$7(this, keys));
        findViewById(id("replace_bar_toggle")).setOnClickListener(v -> drawer.toggle());
        setOnDismissListener(d -> searchController.setSearchMode(false));
        searchController.setSearchMode(true);
    }

    private static int id(String name) {
        return ResourceHelper.getViewId(name);
    }

    /** Finds the find field's text, where it has any. */
    public void find() {
        String text = findField.getText().toString();
        if (!text.isEmpty()) {
            searchController.search(text);
        }
    }

    /** Replaces the current match of the find field's text by the replace field's. */
    public static void replaceCurrent(QWReplaceBar bar) {
        bar.searchController.replace(bar.findField.getText().toString(), bar.replaceField.getText().toString());
    }
}
