package com.qo.android.quicksheet.dragtoolbox.control;

import android.content.Context;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.actions.HasActionCallback;
import com.qo.android.quicksheet.actions.MergeCellsAction;
import com.qo.android.quicksheet.actions.UnmergeCellsAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.CellData;
import unnamed.CellPosition;
import unnamed.CellRange;
import unnamed.CellStyle;
import unnamed.CellTabHelper;
import unnamed.CellTabListener;
import unnamed.CellTabRefreshTask;
import unnamed.CellTextBuilder;
import unnamed.CellValue;
import unnamed.FeatureFlags;
import unnamed.MenuActionHandler;
import unnamed.MergeActionCallback;
import unnamed.SheetEditAction;
import unnamed.SheetDocument;
import unnamed.SheetRow;
import unnamed.TabViewListener;
import unnamed.TextMeasurer;

/**
 * Cell tab control.
 */
public class QSCellTabControl implements TabViewListener, CellTabListener
	{

	private SheetDocument sheetModel;
	private CellTabHelper tabHelper;
	public QSCellTabView tabView;
	public MenuActionHandler actionHandler;

	/**
	 * This only sets the model. tabView and tabHelper stay null, so refreshTab and autofit need
	 * the three-argument constructor.
	 */
	public QSCellTabControl(Context context, SheetDocument sheetModel)
		{
		this.sheetModel = sheetModel;
		}

	public QSCellTabControl(Context context, SheetDocument sheetModel, String tabName)
		{
		// Set model to be used across the control
		this.sheetModel = sheetModel;

		// Create the tab view
		tabView = new QSCellTabView(context, tabName);
		// Clicks on the view reach this control through tabControl, and recreated views report
		// back through listener.
		tabView.tabControl = this;

		// Create cell tab helper
		tabHelper = new CellTabHelper(context, tabView, sheetModel);
		tabView.listener = this;
		}

	/**
	 * Creates the Unmerge action in given range
	 * 
	 * @param range
	 *            the range to be unmerged
	 * 
	 * @return the created action
	 */
	private static SheetEditAction createUnmergeAction(CellRange range, HasActionCallback.Callback mergeCallback)
		{
		HasActionCallback.Callback callback = mergeCallback;
		SheetEditAction result = ActionsFactory.getInstance().createUnmergeCellsAction(range);
		((UnmergeCellsAction) result).applyCallback(callback);

		return result;
		}

	/**
	 * Refreshes tab's content and refreshes spreadsheet's grids.
	 */
	public final void refreshTab()
		{
		CellTabHelper tabHelper = this.tabHelper;
		// The refresh is posted to the view's message queue, so it runs after the current event
		// finishes rather than inside it.
		tabHelper.view.post(new CellTabRefreshTask(tabHelper));
		}

	/**
	 * Applies autofit to the selected objects. Provide -1 for one of the arguments to be ignored.
	 * 
	 * @param autofitWidth
	 *            is the width to be applied to the selected columns
	 * @param autofitHeight
	 *            is the height to be applied to the selected rows
	 */
	private void applyAutofit(float autofitWidth, float autofitHeight)
		{
		// To proceed first create an array for holding the resulting actions
		LinkedList<SheetEditAction> actions = new LinkedList<SheetEditAction>();

		// At the begining check if we have valid values for height and width
		// if any value is -1 then we shouldn't create action for it
		if (autofitHeight != -1)
			{
			// Create action and add it to the list
			SheetEditAction rowAction = ActionsFactory.getInstance().createResizeRowAction(
					sheetModel.getActiveSheet(), sheetModel.selection.top,
					sheetModel.getRowHeight(sheetModel.selection.top),
					Math.round(autofitHeight) - sheetModel.getRowHeight(sheetModel.selection.top), true);

			actions.add(rowAction);
			}

		if (autofitWidth != -1)
			{
			// Autofit width is in size of characters, so convert it by multiplying
			// by 7, keeping 8 bits of fraction during the conversion
			int width = ((Math.round(autofitWidth * 256) * 7) >> 8);

			// Create action and add it to the list
			SheetEditAction columnAction = ActionsFactory.getInstance()
					.createResizeColumnAction(sheetModel.getActiveSheet(), sheetModel.selection.left,
							sheetModel.getColumnWidth(sheetModel.selection.left), width
									- sheetModel.getColumnWidth(sheetModel.selection.left), true);

			actions.add(columnAction);
			}

		// If there are any actions created
		// then create the complex action for both rows and colums
		if (actions.size() > 0)
			{
			// Perform the action
			SheetEditAction action = ActionsFactory.getInstance().createComplexAction(actions);
			ActionsFactory.getInstance().performAction(action);
			}
		}

	/**
	 * This method calculates the optimal column width in the range of selected object.
	 * 
	 * @return the optimal width in characters, or -1 if it is not different from the current width
	 */
	private float calcOptimalColumnWidth()
		{

		// The resulting width
		float result = -1;

		// The widest text found in the column
		float widest = -1;

		// Iterate values of the selected column in all rows
		for (SheetRow row : (List<SheetRow>) sheetModel.getRows())
			{
			CellValue v = row.getCell(sheetModel.selection.left);

			// If current value have no text then skip it
			if (!(tabHelper.hasText(v, false)))
				{
				continue;
				}

			// Calculate the text width of the cell
			CellData data = sheetModel.getCellData(v.getRow(), v.getColumn());
			CellTextBuilder builder = new CellTextBuilder(data);
			// The measured width is divided by the zoom factor, so the result does not depend on
			// the current zoom.
			float calculatedWidth = (builder.getTextWidth() + builder.getIndentWidth()) / sheetModel.zoom.getScale();

			// If the calculated is wider than previous calculated
			if (widest < calculatedWidth)
				{
				widest = calculatedWidth;
				}
			}

		// If there really is text in this column
		if (widest != -1)
			{
			// For example, a widest text of 50 gives ceil(7.14) = 8 characters.
			float characters = (float) Math.ceil(widest / 7f);
			int currentWidth = sheetModel.getColumnWidth(sheetModel.selection.left);
			if ((int) characters != currentWidth / 7)
				{
				// Set the calculated(optimal) width
				result = characters;
				}
			}

		return result;
		}

	/**
	 * This method calculates the optimal row height in the range of selected object.
	 * 
	 * @return the value of highest row height in points, or -1 if it is not different from the current height
	 */
	private float calcOptimalRowHeight()
		{
		// The resulting height in points
		float result = -1;

		// The highest text found in the row, in points
		float highestPts = -1;

		// A row that does not exist yields -1.
		SheetRow r = sheetModel.getRow(sheetModel.selection.top);
		if (r != null)
			{
			// Iterate values in selected row
			for (CellValue v : (List<CellValue>) r.getCells())
				{
				// If current value have no text then skip it
				if (!(tabHelper.hasText(v, false)))
					{
					continue;
					}

				// The measured height is divided by 20 and truncated, so 310 becomes 15.
				int pt = (int) (TextMeasurer.measureHeight(sheetModel.getCellData(v.getRow(), v.getColumn()), sheetModel) / 20F);

				// If the calculated size is higer than previous calculated
				if (highestPts < pt)
					{
					highestPts = pt;
					}
				}

			// Checks if current row height is really different than calculated(optimal)
			if (sheetModel.getRowHeight(sheetModel.selection.top) != highestPts)
				{
				result = highestPts;
				}
			}
		return result;
		}

	@Override
	public final void autofit()
		{

		CellRange r = sheetModel.selection;
		// A single cell fits both its column and its row. A multi-cell selection is fitted only
		// for selection type 4 with one column, or type 3 with one row.
		if (r.isSingleCell())
			{
			applyAutofit(calcOptimalColumnWidth(), calcOptimalRowHeight());
			}
		else if (sheetModel.selectionMode == 4 && r.left == r.right)
			{
			// A single column is selected
			float width = calcOptimalColumnWidth();

			// If the optimal is really optimal
			if (width != -1)
				{
				applyAutofit(width, -1);
				}
			}
		else if (sheetModel.selectionMode == 3 && r.top == r.bottom)
			{
			// A single row is selected
			float height = calcOptimalRowHeight();

			// If the optimal is really optimal
			if (height != -1)
				{
				applyAutofit(-1, height);
				}
			}

		// Refresh tab so it can show changes
		refreshTab();
		}

	/*
	 * 	Callback used to determine how row hide/unhide action will be performed 
	 */
	@Override
	public final void hideRows(int hideMode)
		{
		// The range is normalized so first <= last before any bounds are used.
		CellRange selectedRange = sheetModel.selection.normalized();
		int firstCol = selectedRange.left;
		int firstRow = selectedRange.top;
		int lastRow = selectedRange.bottom;
		int sheetIndex = selectedRange.sheetIndex;

		// Check if range is mergedRange
		if (sheetModel.isMergedAt(firstRow, firstCol))
			{
			lastRow = Math.max(lastRow, sheetModel.getMergeEndRow(firstRow, firstCol));
			}

		// Select row and then perform hide on it
		SheetEditAction hideRowsAction = null;

		// Only modes 13 and 17 create an action.
		if(hideMode == 13)
			{
			hideRowsAction = ActionsFactory.getInstance().createHideRowsAction(firstRow, lastRow, sheetIndex);
			}
		else if(hideMode == 17)
			{
			hideRowsAction = ActionsFactory.getInstance().createUnhideRowsAction(firstRow, lastRow, sheetIndex);
			}
		ActionsFactory.getInstance().performAction(hideRowsAction);
		}

	@Override
	public final void hideColumns(int hideMode)
		{
		// Get selection details
		CellRange selectedRange = sheetModel.selection.normalized();
		int firstCol = selectedRange.left;
		int firstRow = selectedRange.top;
		int lastCol = selectedRange.right;
		int sheetIndex = selectedRange.sheetIndex;

		// Check if range is mergedRange
		if (sheetModel.isMergedAt(firstRow, firstCol))
			{
			lastCol = Math.max(lastCol, sheetModel.getMergeEndColumn(firstRow, firstCol));
			}

		// Select column and then perform hide on it
		SheetEditAction hideColumnsAction = null;
		if(hideMode == 13)
			{
			hideColumnsAction = ActionsFactory.getInstance().createHideColumnsAction(firstCol, lastCol, sheetIndex);
			}
		else if(hideMode == 17)
			{
			hideColumnsAction = ActionsFactory.getInstance().createUnhideColumnsAction(firstCol, lastCol, sheetIndex);
			}
		ActionsFactory.getInstance().performAction(hideColumnsAction);
		}

	@Override
	public final void resizeRows(double rowHeight) {

		// For example, 15.6 becomes 16. Every selected row gets the same target height.
		int rounded = (int) Math.round(rowHeight);
		CellRange selection = sheetModel.selection;
		Map<Integer, Integer> rowHeights = new HashMap<Integer, Integer>();

		// collect the current heights of the selected rows
		CellStyle defaultStyle = sheetModel.getDefaultStyle();

		// All current heights are read before any action is created, so each delta is measured
		// from the row's height before the resize.
		for (int index = selection.top; index <= selection.bottom; index++) {

		    int height = sheetModel.getRowHeight(index);
		    rowHeights.put(index, height);
		}

		LinkedList<SheetEditAction> actions = new LinkedList<SheetEditAction>();
		for (Map.Entry<Integer, Integer> entry : rowHeights.entrySet()) {

		    actions.add(ActionsFactory.getInstance()
			    .createResizeRowAction(
				    sheetModel.getActiveSheet(),
				    entry.getKey(),
				    entry.getValue(),
				    rounded - entry.getValue(), false));
		}

		// One action is performed on its own, and several are wrapped in one complex action.
		if (actions.size() == 1) {
		    ActionsFactory.getInstance().performAction(actions.getFirst());

		} else {
		    ActionsFactory.getInstance().performAction(
			    ActionsFactory.getInstance().createComplexAction(actions));
		}

	    }

	@Override
	public final void resizeColumns(double columnWidth) {

	    // Same conversion as applyAutofit. For example, 10.5 becomes 73.
	    int widthUnit = (int) Math.round(columnWidth * 256);
	    widthUnit = ((widthUnit * 7) >> 8);

	    CellRange selection = sheetModel.selection;
	    Map<Integer, Integer> columnsWidth = new HashMap<Integer, Integer>();

	    // Current widths are read before any change, so each column's delta is relative to its old
	    // width.
	    for (int index = selection.left; index <= selection.right; index++) {

		columnsWidth.put(index, sheetModel.getColumnWidth(index));
	    }

	    LinkedList<SheetEditAction> actions = new LinkedList<SheetEditAction>();
	    for (Map.Entry<Integer, Integer> entry : columnsWidth.entrySet()) {

		actions.add(ActionsFactory.getInstance().createResizeColumnAction(
			sheetModel.getActiveSheet(),
			entry.getKey(),
			entry.getValue(),
			widthUnit - entry.getValue(), false));
	    }

	    if (actions.size() == 1) {
		ActionsFactory.getInstance().performAction(actions.getFirst());

	    } else {
		ActionsFactory.getInstance().performAction(
			ActionsFactory.getInstance().createComplexAction(actions));
	    }
	}

	@Override
	public final void onViewsRecreated()
		{
		if (FeatureFlags.INSTANCE.refreshEnabled)
			{
			refreshTab();
			}
		}

	@Override
	public final void showNumberFormat()
		{
		actionHandler.handleMenuItem(ResourceHelper.getMenuItemId("menu_quicksheet_number_format"));
		}	

	/*
	 * 	Depending on the current cell selection merge/unmerges the cells.
	 */
	@Override
	public final void mergeCells()
		{
		CellRange range = sheetModel.selection;
		// if current selection is row or column, do nothing
		int type = sheetModel.selectionMode;
		// Whole-row and whole-column selections are never merged.
		if (type == 4 || type == 3)
			{
			return;
			}

		// A selection that is exactly a merged range is unmerged below (it used to return here,
		// which left that branch unreachable).

		SheetEditAction action = null;
		MergeActionCallback mergeCallback = new MergeActionCallback(this);
		// For a multi-cell range, every stored merged range that overlaps the selection is
		// unmerged before the selection is merged. The unmerges and the merge then run as one
		// complex action.
		if (!range.isSingleCell()) {
			CellPosition startPos = range.getStart();

			if (sheetModel.isMergedAt(startPos.row, startPos.column) && sheetModel.getMergedRange(startPos).equals(range)) {
				// if exactly merged (a merged range is selected), unmerge
				action = createUnmergeAction(range, mergeCallback);
			} else {
				// unmerge the merged ranges intersecting the selection, then merge the selection
				List<CellRange> mergedRanges = sheetModel.getMergedCells();
				LinkedList<SheetEditAction> existingks = new LinkedList<SheetEditAction>();

				if (mergedRanges != null)
					{
					for (CellRange mR : mergedRanges)
						{
						// Each stored range is shifted by one in every coordinate and placed on
						// the selection's sheet before the overlap test.
						CellRange modRange = new CellRange(mR.top - 1, mR.left - 1, mR.bottom - 1, mR.right - 1, range.sheetIndex);
						if (modRange.intersects(range))
							{
							existingks.add(ActionsFactory.getInstance().createUnmergeCellsAction(modRange));
							}
						}
					}
				SheetEditAction mergeAction = ActionsFactory.getInstance().createMergeCellsAction(range);
				((MergeCellsAction) mergeAction).applyCallback(mergeCallback);
				existingks.add(mergeAction);
				action = ActionsFactory.getInstance().createComplexAction(existingks);
			}
		}
		else {
		    // A single cell can only be unmerged, and only when merged cells are found at its
		    // position.
		    CellPosition startPos = range.getStart();
		    // check if there are merged cells within the selected range
		    if (sheetModel.isMergedAt(startPos.row, startPos.column)) {
			action = createUnmergeAction(range, mergeCallback);
		    }
		}
		// perform the action
		ActionsFactory.getInstance().performAction(action);

		}
	}
