/*
 * Builds the table layout tab by inflating ged_qw_table_layout_tab into itself, then binding the
 * base class's buttons and widgets.
 */
package com.qo.android.quickword.ui;

import android.content.Context;
import android.view.LayoutInflater;

import com.qo.android.base.ResourceHelper;

public class GEDQWTableLayoutTab extends QWBaseLayoutTab {

    public GEDQWTableLayoutTab(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(this.context).inflate(
                ResourceHelper.getLayoutId("ged_qw_table_layout_tab"), this);
        initViews();
    }

}
