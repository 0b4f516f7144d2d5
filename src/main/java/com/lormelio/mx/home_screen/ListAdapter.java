package com.lormelio.mx.home_screen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The home screen's rows: each row is a view made beforehand and shown as it is, so the list's
 * click handler reads the row's tag.
 */
public class ListAdapter extends BaseAdapter {

    private final ArrayList rows;

    public ListAdapter(ArrayList rows) {
        this.rows = rows;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getItem(int position) {
        return rows.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return (View) rows.get(position);
    }
}
