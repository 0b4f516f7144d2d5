/*
 * Phone toolbox that drives a sliding drag panel looked up from the activity's layout.
 * initControls binds the panel and registers this object for its open and close events. It also
 * turns off the panel's auto-close and builds the font, paragraph and shape tab objects. The
 * constructor then adds one titled tab for each of them. openToolbox and closeToolbox check the
 * panel's current state first, so repeated calls skip steps already done.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.app.Activity;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.logger.Log;

import unnamed.BaseToolbox;
import unnamed.DragToolboxCloseListener;
import unnamed.DragToolboxOpenListener;
import unnamed.ExtSettings;
import unnamed.FontFormatTab;
import unnamed.ShapeFormatTab;
import unnamed.Toolbox;

public class QPToolboxSmartphone extends BaseToolbox implements DragToolboxOpenListener, DragToolboxCloseListener {

    private BaseDragToolbox dragToolbox;

    public QPToolboxSmartphone(Activity activity, int paddingHeight) {
        super(activity, paddingHeight);
        // The addTab calls need dragToolbox and the tab objects, which only initControls assigns.
        // The field has no initializer, so a value set while super runs is kept.
        dragToolbox.addTab(activity.getString(ResourceHelper.getStringId("tbl_toolbox_font")), fontTab.fontTabId);
        dragToolbox.addTab(activity.getString(ResourceHelper.getStringId("tbl_toolbox_paragraph")), extSettings.paragraphTabId);
        dragToolbox.addTab(activity.getString(ResourceHelper.getStringId("sm_tbox_tab_shape")), shapeTab.shapeTabId);
    }

    @Override
    protected final Toolbox getToolbox() {
        return dragToolbox;
    }

    @Override
    public void onDragToolboxOpened() {
        Log.verbose("TESTPOINT: Toolbox is opened");
    }

    @Override
    public final void onDragToolboxClosed() {
        Log.verbose("TESTPOINT: Toolbox is closed");
    }

    @Override
    protected final void initControls(Activity activity, int paddingHeight) {
        dragToolbox = (BaseDragToolbox) activity.findViewById(ResourceHelper.getViewId("drag_toolbox_layout_id"));
        // This object gets the panel's open and close callbacks, which only log a test point.
        dragToolbox.addOnDragToolboxOpenListener(this);
        dragToolbox.addOnDragToolboxCloseListener(this);
        dragToolbox.setAutoClose(false);
        fontTab = new FontFormatTab(activity, dragToolbox, paddingHeight);
        extSettings = new ExtSettings(activity, dragToolbox);
        shapeTab = new ShapeFormatTab(activity, dragToolbox);
    }

    @Override
    public final boolean isToolboxShown() {
        return dragToolbox.isShown();
    }

    @Override
    public final boolean isToolboxOpened() {
        return dragToolbox.isOpened();
    }

    @Override
    public final void openToolbox() {
        // A hidden panel is made visible before it is slid open. Each step is skipped if it is
        // already done.
        if (!dragToolbox.isShown()) {
            dragToolbox.show();
        }
        if (!dragToolbox.isOpened()) {
            dragToolbox.open();
        }
    }

    @Override
    public final void closeToolbox() {
        if (dragToolbox.isOpened()) {
            dragToolbox.close();
        }
    }

    @Override
    public final void showToolbox() {
        dragToolbox.show();
    }

    @Override
    public final void hideToolbox() {
        // An open panel is closed at once, without animation, before it is hidden, so a later
        // showToolbox finds it closed.
        if (dragToolbox.isOpened()) {
            dragToolbox.closeWithoutAnimation();
        }
        dragToolbox.hide();
    }
}
