/*
 * Connects the base toolbox control to a BaseDragToolbox view taken from the activity layout.
 * createToolbox finds that view, leaves it INVISIBLE and registers this object for open, close,
 * move and tab-change events. Most other overrides simply delegate to dragToolbox, so they depend
 * on createToolbox having run first. Tab changes always refresh the active tab, while moves
 * refresh it and selection is handled only while the toolbox is open. initTabs adds the font,
 * alignment, border and cell tabs, and addTabListener shares one listener with the font and border
 * tab views.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;
import com.qo.android.quicksheet.QSBaseToolboxControl;
import com.qo.android.quicksheet.dragtoolbox.border.control.QSBorderTabControl;
import com.qo.android.quicksheet.dragtoolbox.border.ui.QSBorderTabView;

import java.util.LinkedList;

import unnamed.DragToolboxCloseListener;
import unnamed.DragToolboxMoveListener;
import unnamed.DragToolboxOpenListener;
import unnamed.SelectedTabChangeListener;
import unnamed.SheetDocument;
import unnamed.ToolboxTabListener;
import unnamed.ToolboxView;

/**
 * Drag toolbox control
 */
public class QSDragToolboxControl extends QSBaseToolboxControl implements DragToolboxOpenListener, DragToolboxCloseListener, DragToolboxMoveListener, SelectedTabChangeListener
	{
	/**
	 * Assigned in createToolbox and null until then.
	 */
	public BaseDragToolbox dragToolbox;

	public QSDragToolboxControl(OfficeActivity activity, SheetDocument sheetModel)
		{
		super(activity, sheetModel);
		}
	
	@Override
	public final void onSelectedTabChanged()
		{
		// Refresh content on change to different selection
		refreshActiveTab();
		}

	@Override
	protected final String getFontTabName()
		{
		return "tab_sm_font_format";
		}

	@Override
	public final int getTabHeight()
		{
		return dragToolbox.getContentHeight();
		}

	/**
	 * Only VISIBLE counts, so the INVISIBLE state set in createToolbox reports false.
	 */
	@Override
	public final boolean isVisible()
		{
		return (dragToolbox.getVisibility() == View.VISIBLE);
		}

	@Override
	protected final int getActiveTabId()
		{
		return dragToolbox.getActiveTabIndex();
		}

	@Override
	protected final ToolboxView createToolbox()
		{
		dragToolbox = (BaseDragToolbox) activity.findViewById(ResourceHelper.getViewId("drag_toolbox_base_id"));
		// Starts hidden; onActivate and onDeactivate later call show and hide on it.
		dragToolbox.setVisibility(View.INVISIBLE);
		dragToolbox.addOnDragToolboxOpenListener(this);
		dragToolbox.addOnDragToolboxCloseListener(this);
		dragToolbox.addOnDragToolboxMoveListener(this);
		dragToolbox.addOnSelectedTabChangeListener(this);

		return dragToolbox;
		}
	
	/**
	 * The open and close callbacks are registered but do nothing here; only move and tab-change
	 * events lead to a refresh.
	 */
	@Override
	public void onDragToolboxOpened()
		{
		// Method not used in this implementation.
		}
	
	@Override
	public final void onDragToolboxClosed()
		{
		// Method not used for this implementation
		}

	@Override
	public final boolean isOpen()
		{
		return dragToolbox.isOpened();
		}

	@Override
	public final void onActivate()
		{
		dragToolbox.show();
		}

	@Override
	public final void onDeactivate()
		{
		dragToolbox.hide();
		}

	@Override
	public final void openToolbox()
		{
		dragToolbox.open();
		}

	@Override
	public final void closeToolbox()
		{
		dragToolbox.close();
		}
	
	@Override
	protected final String getShapeTabName()
		{
		return "tab_sm_alignment";
		}

	@Override
	protected final String getCellTabName()
		{
		return "tab_sm_cell";
		}

	@Override
	protected final int getPaddingHeight()
		{
		return 26;
		}
	
	@Override
	public final void onDragToolboxMoved()
		{
		// A moved but closed toolbox does no refresh work.
		if (dragToolbox.isOpened())
			{
			refreshActiveTab();
			}
		}
	
	@Override
	protected final boolean shouldHandleSelection()
		{
		return dragToolbox.isOpened();
		}

	/**
	 * Called to create dragtoolbox container with tabs.
	 */
	@Override
	protected final void initTabs()
		{
		// Guards against initTabs running before createToolbox has assigned the view.
		if (dragToolbox != null)
			{
			// Retrieve localized tab names
			String textLabel = activity.getString(ResourceHelper.getStringId("tbl_toolbox_font"));
			String alignLabel = activity.getString(ResourceHelper.getStringId("menu_dlg_alignment"));
			String borderLabel = activity.getString(ResourceHelper.getStringId("menu_qs_border_format"));
	        String cellLabel = activity.getString(ResourceHelper.getStringId("menu_qs_cell"));
			
			// Adds the tabs to the dragtoolbox container
			fontTabId = dragToolbox.addTab(textLabel, fontTab.view);
			shapeTabId = dragToolbox.addTab(alignLabel, shapeTab.alignTabView);
			borderTabId = dragToolbox.addTab(borderLabel, borderTab.tabView);
	        cellTabId = dragToolbox.addTab(cellLabel, cellTab.tabView);
			}
		}

	@Override
	protected final String getBorderTabName()
		{
		return "tab_sm_borders";
		}

	/**
	 * This method add tab listener for tab views
	 * 
	 * @param tabListener
	 *            the given listener to add it to the tab views
	 */
	public final void addTabListener(ToolboxTabListener tabListener) {

	    // A null listener is ignored, and only the font and border views receive it; the shape and
	    // cell tabs do not.
	    if (tabListener != null) {
		if (fontTab != null && fontTab.view != null) {
		    QSFontFormatTabView fontView = fontTab.view;
		    // The list is created on first use.
		    if (fontView.tabListeners == null) {
			fontView.tabListeners = new LinkedList<ToolboxTabListener>();
		    }
		    // The contains check keeps repeated calls from registering the same listener twice.
		    if (!fontView.tabListeners.contains(tabListener)) {
			fontView.tabListeners.add(tabListener);
		    }
		}

		if (borderTab != null && borderTab.tabView != null) {
		    QSBorderTabView borderView = borderTab.tabView;
		    if (borderView.tabListeners == null) {
			borderView.tabListeners = new LinkedList<ToolboxTabListener>();
		    }
		    if (!borderView.tabListeners.contains(tabListener)) {
			borderView.tabListeners.add(tabListener);
		    }
		}
	    }
	}
	}
