/*
 * Shows array items as rows with at most one highlighted row: tapping a row runs RowClickListener,
 * which stores that row's position in the adapter, triggers a redraw, and then reports the
 * position to host when host is set.
 */
package com.qo.android.quickcommon.toolbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qo.android.base.ResourceHelper;

import unnamed.SelectionHost;

public class ClickArrayAdapter extends ArrayAdapter
{
    SelectionHost host;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    int position;
    
    public ClickArrayAdapter(Context context, int resource, Object[] objects)
    {
        super(context, resource, objects);
    }
    
    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The resource must inflate to a FontListItem, or this cast throws ClassCastException.
        FontListItem view = (FontListItem) super.getView(position, convertView, parent);
        this.position = position;
        
        if (selectedPosition == position)
        {
            view.setBackgroundResource(ResourceHelper.getDrawableId("list_selector"));
        }
        else
        {
            // Color 0 is fully transparent, so a reused view that was highlighted loses the
            // highlight.
            view.setBackgroundColor(0);
        }
        
        // A new listener per call binds the click to this row's position, so recycled views report
        // the right index.
        view.setOnClickListener(new RowClickListener(this, position));
        return view;
    }
    

    /**
     * A tap on a row of the list highlights it (and clears the others) and tells the host.
     */
    static class RowClickListener implements View.OnClickListener {

        private final ClickArrayAdapter adapter;
        private final int position;

        RowClickListener(ClickArrayAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.setSelectedPosition(position);
            if (adapter.host != null) {
                adapter.host.onItemSelected(position);
            }
        }
    }
}
