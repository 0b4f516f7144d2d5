/*
 * Shared base for the spreadsheet formatting toolbox. The constructor registers with the
 * document's listener lists, asks the subclass for its Toolbox, builds font, border, cell and
 * shape tab controls, and lets initTabs finish setup. Most events funnel into refreshActiveTab,
 * which refreshes only the tab the subclass reports as active. It also moves the toolbox's
 * color-change listener between the font and border tabs. Subclass code must set the four tab id
 * fields before the first refresh, because refreshActiveTab compares against them.
 */
package com.qo.android.quicksheet;

import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.dragtoolbox.border.control.QSBorderTabControl;
import com.qo.android.quicksheet.dragtoolbox.control.QSCellTabControl;
import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabControl;

import unnamed.ActionListener;
import unnamed.BoldRunnable;
import unnamed.CellRange;
import unnamed.CellSelectionHandler;
import unnamed.FontFormatType;
import unnamed.ItalicRunnable;
import unnamed.SheetEditAction;
import unnamed.RefreshListener;
import unnamed.SelectionChangeListener;
import unnamed.SelectionHandler;
import unnamed.SheetDocument;
import unnamed.ShapeTabControl;
import unnamed.StyleListener;
import unnamed.Toolbox;
import unnamed.ToolboxUpdateListener;
import unnamed.UnderlineRunnable;

public abstract class QSBaseToolboxControl
    implements StyleListener, RefreshListener, SelectionChangeListener, ActionListener, ToolboxUpdateListener, SelectionHandler
{
    /**
     * Compared with getActiveTabId in refreshActiveTab. They default to 0, so until they are
     * assigned, all four match an active id of 0 and the font tab wins.
     */
    protected int fontTabId;
    protected int borderTabId;
    protected int cellTabId;
    protected int shapeTabId;
    boolean disabled;
    protected OfficeActivity activity;
    protected QSFontFormatTabControl fontTab;
    protected QSBorderTabControl borderTab;
    protected QSCellTabControl cellTab;
    protected ShapeTabControl shapeTab;
    private SheetDocument document;
    Toolbox toolbox;
    private CellRange lastSelection;

    public QSBaseToolboxControl(OfficeActivity officeActivity, SheetDocument sheetDocument)
    {
        disabled = false;
        activity = officeActivity;
        document = sheetDocument;
        document.addListener(this);
        document.addListener(this);
        document.sheetListeners.add(this);
        document.refreshListeners.add(this);
        // createToolbox and initTabs run inside this constructor, before subclass field
        // initializers run, so they can't rely on subclass fields. The toolbox must be non-null,
        // since its color picker is read next.
        toolbox = createToolbox();
        fontTab = new QSFontFormatTabControl(activity, document, toolbox.getColorPicker(), getFontTabName());
        borderTab = new QSBorderTabControl(activity, document, toolbox, getBorderTabName());
        cellTab = new QSCellTabControl(activity, document, getCellTabName());
        shapeTab = new ShapeTabControl(activity, document, getShapeTabName());
        // The font tab starts as the color listener; refreshActiveTab swaps it with the border tab
        // as the active tab changes.
        toolbox.addColorChangeListener(fontTab);
        initTabs();
    }

    public int getTabHeight()
    {
        // Takes the tallest of the built tabs' views and the color picker, then adds padding. For
        // example, tabs 180, 220, 150 and 0 with a 240 picker and 16 padding give 256. Heights
        // read 0 before layout.
        int maxHeight = 0;
        if (fontTab != null)
        {
            maxHeight = fontTab.view.getHeight();
        }
        if (borderTab != null)
        {
            int borderTab = this.borderTab.tabView.getHeight();
            if (borderTab > maxHeight)
            {
                maxHeight = borderTab;
            }
        }
        if (cellTab != null)
        {
            int cellTab = this.cellTab.tabView.getHeight();
            if (cellTab > maxHeight)
            {
                maxHeight = cellTab;
            }
        }
        if (shapeTab != null)
        {
            int shapeTab = this.shapeTab.alignTabView.getHeight();
            if (shapeTab > maxHeight)
            {
                maxHeight = shapeTab;
            }
        }
        if (null != toolbox)
        {
            int pickerH = toolbox.getColorPickerHeight();
            if (pickerH > maxHeight)
            {
                maxHeight = pickerH;
            }
        }

        return maxHeight + getPaddingHeight();
    }

    public final QSFontFormatTabControl getFontTab()
    {
        return fontTab;
    }

	protected abstract String getFontTabName();

	protected abstract Toolbox createToolbox();

    public final void setCellSelection(CellSelectionHandler listener)
    {
        cellTab.actionHandler = listener;
    }

	/**
	 * Selection has changed. Return true if tool box should handle this selection.
	 * 
	 * @return true if the toolbox should handle this selection.
	 */
	protected abstract boolean shouldHandleSelection();

	protected abstract int getPaddingHeight();

	protected abstract String getBorderTabName();

	public abstract boolean isVisible();

	protected abstract int getActiveTabId();

	public abstract boolean isOpen();

	protected abstract String getShapeTabName();

	protected abstract String getCellTabName();

	@Override
	public final void onStateChanged()
	{
		refreshActiveTab();
	}

	@Override
	public final void onModeChanged()
	{
		refreshActiveTab();
	}

	@Override
	public final void onTabChanged()
	{
		refreshActiveTab();
	}

	@Override
	public final void onPanelChanged()
	{
		refreshActiveTab();
	}

	@Override
	public final void onStyleChanged()
	{
		refreshActiveTab();
	}

	@Override
	public final void onLayoutChanged()
	{
		refreshActiveTab();
	}

	protected final void refreshActiveTab()
	{
		// Ids are checked in the order font, shape, border, cell, so if two ids are equal the
		// earlier tab is refreshed.
		int activeTabId = getActiveTabId();
		if (activeTabId == fontTabId && fontTab != null)
		{
			toolbox.addColorChangeListener(fontTab);
            toolbox.removeColorChangeListener(borderTab);
			fontTab.runIniter();
		}
		else if (activeTabId == shapeTabId && shapeTab != null)
		{
			shapeTab.refresh();
		}
		else if (activeTabId == borderTabId && borderTab != null)
		{
			toolbox.addColorChangeListener(borderTab);
            toolbox.removeColorChangeListener(fontTab);
			borderTab.reset();
		}
		else if (activeTabId == cellTabId && cellTab != null)
		{
		    cellTab.refreshTab();
		}
		else
		{		    
			// Reached when the active id matches no tab, or when the matching tab is null, so
			// every event routed here can throw.
			throw new IllegalStateException("Can't reinit active tab");
		}
	}

    public final void applyBold()
    {
        if (fontTab != null)
        {
            if (fontTab.view != null)
            {
                // The tab is set to the selection and the button toggled first, because the
                // format applied reads its state.
                fontTab.initer.read().run();
                new BoldRunnable(fontTab.view).run();
            }
            // The format is applied even when the tab has no view; only the button update is
            // skipped.
            fontTab.applyFontFormat(FontFormatType.BOLD);
        }
    }

    public final void applyItalic()
    {
        if (fontTab != null)
        {
            if (fontTab.view != null)
            {
                fontTab.initer.read().run();
                new ItalicRunnable(fontTab.view).run();
            }
            fontTab.applyFontFormat(FontFormatType.ITALIC);
        }
    }

    public final void applyUnderline()
    {
        if (fontTab != null)
        {
            if (fontTab.view != null)
            {
                fontTab.initer.read().run();
                new UnderlineRunnable(fontTab.view).run();
            }
            fontTab.applyFontFormat(FontFormatType.UNDERLINE);
        }
    }


    @Override
    public final void onRefreshRequested()
    {
        // Unlike the other events, refresh requests are ignored unless the toolbox is both visible
        // and open.
        if (isVisible() && isOpen())
        {
			refreshActiveTab();
        }
    }

	protected abstract void initTabs();

	@Override
	public void onSelectionChanged(CellRange range)
	{
		if (shouldHandleSelection())
		{
			// Refreshes only when the range differs from the last one handled. lastSelection
			// starts null, so the first non-null range always refreshes.
			if (!range.equals(lastSelection))
			{
				refreshActiveTab();
			}
			lastSelection = range;
		}
	}

	@Override
	public void onSelectionModeChanged(int newMode)
	{
	}

    @Override
    public void onUndoRedoStateChanged(SheetEditAction action)
	{
        // Undo and redo always refresh the active tab, even when nothing is shown.
        refreshActiveTab();
	}

    public abstract void onActivate();

    public abstract void onDeactivate();

    /** Opens the toolbox's tabs (the phone panel slides open; the tablet panel shows). */
    public abstract void openToolbox();

    /** Closes the toolbox's tabs. */
    public abstract void closeToolbox();
}
