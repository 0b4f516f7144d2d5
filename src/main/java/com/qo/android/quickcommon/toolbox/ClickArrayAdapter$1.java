package com.qo.android.quickcommon.toolbox;

import android.view.View;

/**
 * A tap on a row of the list highlights it (and clears the others) and tells the host.
 */
class ClickArrayAdapter$1 implements View.OnClickListener {

    private final ClickArrayAdapter adapter;
    private final int position;

    ClickArrayAdapter$1(ClickArrayAdapter adapter, int position) {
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
