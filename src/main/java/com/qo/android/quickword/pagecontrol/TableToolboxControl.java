/*
 * Builds a popup toolbox with layout, insert-table and styles tabs, the layout tab sending its
 * edits to a TableEditHandler over the editor controller. ToggleAction closes the toolbox when it
 * is visible, setting hidePending, or else enables it by the activity's editability and shows it
 * with the cursor cell's width and row height in centimetres. refresh dismisses it and clears
 * hidePending once the cursor is out of any table.
 */
package com.qo.android.quickword.pagecontrol;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.Quickword;
import com.qo.android.quickword.TableController;
import com.qo.android.quickword.ui.GEDQWInsertTableTab;
import com.qo.android.quickword.ui.GEDQWTableLayoutTab;
import com.qo.android.quickword.ui.GEDQWTableStylesTab;

import org.apache.poi.xwpf.usermodel.XTableCell;
import org.apache.poi.xwpf.usermodel.XTableRow;

import unnamed.ElementPath;
import unnamed.TableEditHandler;
import unnamed.TableElement;
import unnamed.ToolboxAction;

/**
 * The table toolbox: the layout, insert-table and styles tabs. Hidden by its toggle, it stays
 * hidden (hidePending) until the cursor leaves the table.
 */
public class TableToolboxControl {

    public final ToolboxView toolboxView;
    public boolean hidePending;
    private final Quickword activity;
    private final GEDQWTableLayoutTab layoutTab;

    public TableToolboxControl(Quickword activity) {
        this.activity = activity;
        toolboxView = new ToolboxView(activity);
        // The toolbox starts hidden; showToolbox brings it up through the popup manager.
        toolboxView.setVisibility(ToolboxView.GONE);
        layoutTab = new GEDQWTableLayoutTab(activity);
        layoutTab.setListener(new TableEditHandler(activity.getEditorController()));
        toolboxView.addTab(activity.getString(ResourceHelper.getStringId("qw_tab_table_layout")), layoutTab);
        toolboxView.addTab(activity.getString(ResourceHelper.getStringId("qw_tab_insert_table")), new GEDQWInsertTableTab(activity));
        toolboxView.addTab(activity.getString(ResourceHelper.getStringId("qw_tab_table_styles")), new GEDQWTableStylesTab(activity));
    }

    public boolean isEditable() {
        return activity.isEditable();
    }

    /** Shows the toolbox with the sizes of the cursor's cell, in centimetres. */
    public void showToolbox() {
        ElementPath at = activity.getEditorController().getSelection().getStart();
        TableElement table = activity.getEditorController().getTableController().getSelectedTable();
        // A non-null table implies a non-null cursor, since getSelectedTable returns null without
        // one.
        if (table != null) {
            // Level depth - 2 is the one TableController reads rows and columns from; twips are
            // divided by TWIPS_PER_CM, so a 1417-twip cell shows about 2.5.
            int level = at.getDepth() - 2;
            XTableRow row = table.getRows().get(at.getRow(level));
            layoutTab.cellWidthWidget.setValue(((XTableCell) row.getCells().get(at.getColumn(level))).getWidth() / TableController.TWIPS_PER_CM);
            layoutTab.cellHeightWidget.setValue(row.getRowHeight() / TableController.TWIPS_PER_CM);
        }
        // The toolbox is shown even outside a table, only without sizes being set.
        activity.getPopupManager().show(toolboxView);
    }

    public ToolboxAction getAction() {
        return new ToggleAction(this);
    }

    /** Out of a table the toolbox closes, and a later toggle shows it again. */
    public void refresh() {
        // Out of a table, hidePending is cleared and the popup is dismissed if the toolbox is
        // visible.
        if (activity.getEditorController().getTableController().getSelectedTable() == null) {
            hidePending = false;
            if (toolboxView.getVisibility() == ToolboxView.VISIBLE) {
                activity.getPopupManager().dismiss();
            }
        }
    }

    public static class ToggleAction
        implements ToolboxAction
    {
        private TableToolboxControl toolbox;

        public ToggleAction(TableToolboxControl toolbox)
        {
            this.toolbox = toolbox;
        }

        @Override
        public final void toggleOrRefresh()
        {
            // A visible toolbox is closed and marked hidePending; a hidden one is enabled or
            // disabled by editability before it is shown.
            if (toolbox.toolboxView.getVisibility() == ToolboxView.VISIBLE)
            {
                toolbox.hidePending = true;
                toolbox.toolboxView.close();
                return;
            }
            toolbox.toolboxView.setEnabled(toolbox.isEditable());
            toolbox.showToolbox();
        }
    }
}
