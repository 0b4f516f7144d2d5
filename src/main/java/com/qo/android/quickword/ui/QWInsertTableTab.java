/*
 * Stacks a columns field, a rows field and the size grid vertically and keeps them in step.
 * Changing either field redraws the grid with both fields' values. Lifting a finger on the grid
 * writes the picked size into the fields and asks the editor's table controller to insert a table
 * of that size. initViews has to run first, because the constructor configures the views it
 * creates.
 */
package com.qo.android.quickword.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.QOAdjustmentWidget;
import com.qo.android.quickword.Quickword;

/**
 * The insert-table tab: rows and columns fields and a grid to pick them; a size picked on the grid
 * inserts a table of it after the cursor's paragraph.
 */
public class QWInsertTableTab extends LinearLayout {

    public QOAdjustmentWidget columnsEditField;
    public QOAdjustmentWidget rowsEditField;
    public QWInsertTableLayout insertTableGrid;

    public QWInsertTableTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        initViews();
        columnsEditField.setLabel(ResourceHelper.getStringId("qw_columns"));
        rowsEditField.setLabel(ResourceHelper.getStringId("qw_rows"));
        // Both fields run from 1 to the grid's side in steps of 1, which matches the clamping in
        // setSize, and both start at 1 like the grid.
        columnsEditField.setRange(1, QWInsertTableLayout.CELLS, 1);
        rowsEditField.setRange(1, QWInsertTableLayout.CELLS, 1);
        columnsEditField.setValue(1);
        rowsEditField.setValue(1);
        // One listener serves both fields; it ignores its value and reads both fields, so changing
        // either one sets the full size.
        QOAdjustmentWidget.AdjustmentListener fields =
                value -> insertTableGrid.setSize((int) rowsEditField.getValue(), (int) columnsEditField.getValue());
        columnsEditField.setAdjustmentListener(fields);
        rowsEditField.setAdjustmentListener(fields);
        insertTableGrid.setOnSizePickedListener((rows, columns) -> {
            rowsEditField.setValue(rows);
            columnsEditField.setValue(columns);
            ((Quickword) getContext()).getEditorController().getTableController().insertTable(rows, columns);
        });
    }

    /** Builds the fields and the grid. */
    public void initViews() {
        columnsEditField = new QOAdjustmentWidget(getContext(), null);
        rowsEditField = new QOAdjustmentWidget(getContext(), null);
        insertTableGrid = new QWInsertTableLayout(getContext(), null);
        addView(columnsEditField);
        addView(rowsEditField);
        // Height 0 with weight 1 gives the grid all the height left below the two fields.
        addView(insertTableGrid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}
