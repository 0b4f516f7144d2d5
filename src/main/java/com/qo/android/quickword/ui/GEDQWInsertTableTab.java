/*
 * Fills an insert-table tab from the tab_ged_insert_table layout and points the inherited column,
 * row and grid fields at its views.
 */
package com.qo.android.quickword.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.QOAdjustmentWidget;

public class GEDQWInsertTableTab extends QWInsertTableTab {

    public GEDQWInsertTableTab(Context context) {
        super(context);
    }

    @Override
    public final void initViews() {
        // Clears any children already present, so the inflated layout is not added beside them.
        removeAllViewsInLayout();
        View view = LayoutInflater.from(getContext()).inflate(
                ResourceHelper.getLayoutId("tab_ged_insert_table"), this);
        columnsEditField = (QOAdjustmentWidget) view.findViewById(ResourceHelper
                .getViewId("columns_edit_field"));
        rowsEditField = (QOAdjustmentWidget) view.findViewById(ResourceHelper
                .getViewId("rows_edit_field"));
        // Inflating with this as root returns this, so searching here finds the same grid as
        // searching view.
        insertTableGrid = (QWInsertTableLayout) findViewById(ResourceHelper
                .getViewId("insert_table_grid"));
    }
}
