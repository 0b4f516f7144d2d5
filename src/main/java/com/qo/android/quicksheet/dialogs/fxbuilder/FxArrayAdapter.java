package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qo.android.base.ResourceHelper;

import unnamed.SelectionHost;

/**
 * The function picker's list rows (categories or functions): a tap selects the row and tells the
 * host; the selected row is highlighted. Filtering goes by the rows' names.
 */
class FxArrayAdapter extends ArrayAdapter<Object> {

    private static final int SELECTED_COLOR = 0xFFB3D9FF;

    SelectionHost selectionListener;
    int selectedIndex;

    FxArrayAdapter(Context context, int rowLayoutId, Object[] items, String textViewIdName) {
        super(context, rowLayoutId, ResourceHelper.getViewId(textViewIdName), new java.util.ArrayList<>(
                java.util.Arrays.asList(items)));
    }

    void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setBackgroundColor(position == selectedIndex ? SELECTED_COLOR : 0);
        row.setOnClickListener(v -> {
            setSelectedIndex(position);
            if (selectionListener != null) {
                selectionListener.onItemSelected(position);
            }
        });
        return row;
    }
}
