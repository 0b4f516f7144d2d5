/*
 * Connects the tablet formatting toolbox view to the sheet formatting control. createToolbox looks
 * the view up, sets its theme and registers this object for active-tab changes and for drag open
 * and close events. initTabs then adds the font, alignment, border and cell tabs using views held
 * by the base class. Open, visible and selection queries all come from the toolbox's isShown
 * state. Refresh calls redraw only the active tab, and only while the toolbox is shown.
 */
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

        super(aArgActivity, aArgSpreadsheetDocument);

        // The view is looked up once here; onActivate passes it to showInstantly every time the
        // toolbox is opened.
        formatMenuView = aArgMenuAPI.findMenuItemView(ResourceHelper.getMenuItemId("menu_quicksheet_menu_format"));
    }

    @Override
    public final void openToolbox() {
        // openToolbox and onActivate share one path, so both show the toolbox in the same way.
        onActivate();
    }

    @Override
    public final void onDragToolboxOpened() {
        // A drag-open event can arrive when the toolbox is not actually shown, so the refresh is
        // skipped in that case.
        if (tabletToolbox.isShown()) {
            refreshActiveTab();
        }
    }

    @Override
    public final void onDragToolboxClosed() {
        // Nothing to refresh once the toolbox is closed.
    }

    @Override
    public final void onActivate() {
        // showInstantly receives the format menu item view found in the constructor.
        tabletToolbox.showInstantly(formatMenuView);
    }

    @Override
    public final void onDeactivate() {
        tabletToolbox.hideInstantly();
    }

    private BaseFormatTabletToolbox tabletToolbox;
    private View formatMenuView;

    @Override
    protected final String getFontTabName() {
        // Each of the four tab-name getters returns a fixed string to the base class.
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
        if (!tabletToolbox.isShown()) {
            return;
        }

        refreshActiveTab();
    }

    @Override
    public final boolean isOpen() {
        // isOpen, isVisible and shouldHandleSelection all report the same isShown state, so they
        // always agree.
        return tabletToolbox.isShown();
    }

    @Override
    protected final int getActiveTabId() {
        // The id comes straight from the toolbox's active tab index; nothing is stored in this
        // class.
        return tabletToolbox.getActiveTabIndex();
    }

    @Override
    public final boolean isVisible() {
        return tabletToolbox.isShown();
    }

    @Override
    public final void refreshIfShownAfterChange() {
        if (!tabletToolbox.isShown()) {
            return;
        }

        refreshActiveTab();
    }

    @Override
    public final void closeToolbox() {
        tabletToolbox.hideInstantly();
    }

    @Override
    protected final void initTabs() {
        // When createToolbox has not yet set the field, no tabs are added and the tab-id fields
        // keep their earlier values.
        if (tabletToolbox != null) {
            final String fonts = activity.getString(ResourceHelper.getStringId("tbl_toolbox_font"));
            final String allignment = activity.getString(ResourceHelper.getStringId("menu_dlg_alignment"));
            final String border = activity.getString(ResourceHelper.getStringId("menu_qs_border_format"));
            final String cell = activity.getString(ResourceHelper.getStringId("menu_qs_cell"));

            // The id returned by addTab is kept in the matching base-class field. The tab views
            // are read from base-class tab objects, so those objects must exist before this runs.
            fontTabId = tabletToolbox.addTab(fonts, fontTab.view, true);
            shapeTabId = tabletToolbox.addTab(allignment, shapeTab.alignTabView, false);
            borderTabId = tabletToolbox.addTab(border, borderTab.tabView, false);
            cellTabId = tabletToolbox.addTab(cell, cellTab.tabView, false);
        }
    }

    @Override
    protected final int getPaddingHeight() {
        // This toolbox adds no padding height.
        return 0;
    }

    /**
     * Every other method here dereferences tabletToolbox without a null check, so this must run before
     * any of them. Only initTabs guards against null.
     */
    @Override
    protected final Toolbox createToolbox() {
        tabletToolbox = (BaseFormatTabletToolbox) activity.findViewById(ResourceHelper.getViewId("tablet_toolbox"));
        tabletToolbox.setTheme(1);
        // Registering this object routes tab changes and drag open/close events back to the
        // callbacks above.
        tabletToolbox.addOnActiveTabChangeListener(this);
        tabletToolbox.addOnDragToolboxOpenListener(this);
        tabletToolbox.addOnDragToolboxCloseListener(this);

        // The same view is returned as the Toolbox, so the base class and this class hold one
        // instance.
        return tabletToolbox;
    }

    @Override
    protected final boolean shouldHandleSelection() {
        return tabletToolbox.isShown();
    }
}
