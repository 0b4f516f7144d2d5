package com.qo.android.dialogs.htc;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.qo.android.quickcommon.search.BaseSearchBar;
import com.qo.android.quickcommon.search.HTCSearchListAdapter;

/**
 * Stand-in for the device maker's search dialog, which the HTC search bar loads by name: it puts
 * the search history under the bar's own field and buttons, fills the field with an entry tapped,
 * and filters the history by the field's text.
 */
public class HtcSearchDialog {

    public HtcSearchDialog() {
    }

    /** Shows the history entries that start with the text (letter case aside). */
    public void setTextFilter(View list, String text) {
        ((HTCSearchListAdapter) ((ListView) list).getAdapter()).getFilter().filter(text);
    }

    /** Sets the views up; gives back the field, previous, next and search buttons to use. */
    public View[] initCustomHtcViews(View field, View list, Activity activity, ImageButton search, ImageButton next,
            ImageButton previous, ArrayList history, boolean highDpi, HTCSearchListAdapter adapter, Drawable clear,
            Drawable divider, BaseSearchBar bar) {
        ListView listView = (ListView) list;
        listView.setAdapter(adapter);
        listView.setDivider(divider);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ((EditText) field).setText(((TextView) view).getText());
            listView.setVisibility(View.GONE);
        });
        ((EditText) field).setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
        return new View[] {field, previous, next, search};
    }
}
