/*
 * Shows search history strings in the platform's single-line list rows; the constructor copies the
 * given list, so addItem changes only the adapter's copy.
 */
package com.qo.android.quickcommon.search;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The search history under a search bar's field.
 */
public class HTCSearchListAdapter extends ArrayAdapter<String> {

    public HTCSearchListAdapter(Context context, ArrayList history) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<String>(history));
    }

    public void addItem(String text) {
        add(text);
        notifyDataSetChanged();
    }
}
