package com.qo.android.quicksheet.tablettoolbox.control;

import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.tablettoolbox.BaseFormatTabletToolbox;
import com.qo.android.quicksheet.QSBaseToolboxControl;

import unnamed.ActiveTabChangeListener;
import unnamed.DragToolboxCloseListener;
import unnamed.DragToolboxOpenListener;
import unnamed.MenuApi;
import unnamed.SheetDocument;
import unnamed.Toolbox;

/**
 * Formatting toolbox control for tablets, with the QuickSheet specific tabs.
 */
public class QSTabletToolboxControl extends QSBaseToolboxControl implements ActiveTabChangeListener, DragToolboxOpenListener, DragToolboxCloseListener {

    /**
     * @param aArgActivity
     *            instance of Main QuickSheet activity
     * @param aArgSpreadsheetDocument
     *            instance of the spreadsheet model
     * @param aArgMenuAPI
     *            menu used to look up the format menu item view
     */
    public QSTabletToolboxControl(final OfficeActivity aArgActivity,
                                  final SheetDocument aArgSpreadsheetDocument,
                                  final MenuApi aArgMenuAPI) {

        // The base constructor runs before formatMenuView is assigned, so nothing it triggers can
        // rely on formatMenuView yet.
        super(aArgActivity, aArgSpreadsheetDocument);

        formatMenuView = aArgMenuAPI.findMenuItemView(ResourceHelper.getMenuItemId("menu_quicksheet_menu_format"));
    }

    @Override
    public final void openToolbox() {
        onActivate();
    }

    @Override
    public final void onDragToolboxOpened() {
        if (toolbox2.isShown()) {
            refreshActiveTab();
        }
    }

    @Override
    public final void onDragToolboxClosed() {
        // Nothing to refresh once the toolbox is closed.
    }

    @Override
    public final void onActivate() {
        // The toolbox is shown against the format menu item view found in the constructor.
        toolbox2.showInstantly(formatMenuView);
    }

    @Override
    public final void onDeactivate() {
        toolbox2.hideInstantly();
    }

    private BaseFormatTabletToolbox toolbox2;
    private View formatMenuView;

    @Override
    protected final String getFontTabName() {
        return "tab_ged_font_format";
    }

    @Override
    protected final String getShapeTabName() {
        return "tab_ged_alignment";
    }

    @Override
    protected final String getBorderTabName() {
        return "tab_ged_borders";
    }

    @Override
    protected final String getCellTabName() {
        return "tab_ged_cell";
    }

    @Override
    public final void refreshIfShown() {
        if (!toolbox2.isShown()) {
            return;
        }

        refreshActiveTab();
    }

    @Override
    public final boolean isOpen() {
        return toolbox2.isShown();
    }

    @Override
    protected final int getActiveTabId() {
        return toolbox2.getActiveTabIndex();
    }

    @Override
    public final boolean isVisible() {
        return toolbox2.isShown();
    }

    @Override
    public final void refreshIfShownAfterChange() {
        if (!toolbox2.isShown()) {
            return;
        }

        refreshActiveTab();
    }

    @Override
    public final void closeToolbox() {
        toolbox2.hideInstantly();
    }

    @Override
    protected final void initTabs() {
        if (toolbox2 != null) {
            final String fonts = activity.getString(ResourceHelper.getStringId("tbl_toolbox_font"));
            final String allignment = activity.getString(ResourceHelper.getStringId("menu_dlg_alignment"));
            final String border = activity.getString(ResourceHelper.getStringId("menu_qs_border_format"));
            final String cell = activity.getString(ResourceHelper.getStringId("menu_qs_cell"));

            // Only the font tab passes true to addTab. The returned ids go into the inherited tab
            // id fields, in the order font, alignment, border, cell.
            fontTabId = toolbox2.addTab(fonts, fontTab.view, true);
            shapeTabId = toolbox2.addTab(allignment, shapeTab.alignTabView, false);
            borderTabId = toolbox2.addTab(border, borderTab.tabView, false);
            cellTabId = toolbox2.addTab(cell, cellTab.tabView, false);
        }
    }

    @Override
    protected final int getPaddingHeight() {
        return 0;
    }

    /**
     * Every other method here dereferences toolbox2 without a null check, so this must run before
     * any of them. Only initTabs guards against null.
     */
    @Override
    protected final Toolbox createToolbox() {
        toolbox2 = (BaseFormatTabletToolbox) activity.findViewById(ResourceHelper.getViewId("tablet_toolbox"));
        toolbox2.setTheme(1);
        // Registering for tab changes and drag open and close events routes them to the listener
        // methods of this class.
        toolbox2.addOnActiveTabChangeListener(this);
        toolbox2.addOnDragToolboxOpenListener(this);
        toolbox2.addOnDragToolboxCloseListener(this);

        return toolbox2;
    }

    @Override
    protected final boolean shouldHandleSelection() {
        return toolbox2.isShown();
    }
}
