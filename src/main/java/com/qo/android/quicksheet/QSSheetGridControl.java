/*
 * Routes touch, key, long-press and double-tap input on the sheet view to the column and row
 * header strips, the selection controls, the zoom controller and the cell grid. It also keeps the
 * inline cell editor, the formula bar and the drawing editor in step with the document. The
 * constructor wires everything together. It finds the sheet view, builds the grid, headers, a
 * normal and a formula-picking selection control, the toolbars, and the inline and drawing
 * controls, then registers listeners with the document. Document callbacks are posted to the UI
 * thread as small task objects. Formula mode swaps the active selection control and the document's
 * listener set. Touch handling records each press point and its largest drift; onLongClick reads
 * them to decide on a context menu, and a release on the unchanged active cell arms a delayed tap.
 */
package com.qo.android.quicksheet;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.dialogs.ReplacePanel;
import com.qo.android.quickcommon.ui.ButtonsFloatingToolbar;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;
import com.qo.android.quicksheet.drawing.ui.IDrawingEditorLayout;
import com.qo.android.quicksheet.selection.base.QSSelectionControl;
import com.qo.android.quicksheet.selection.fx.QSFXSelectionControl;
import com.qo.logger.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;

import unnamed.FormulaValidator;
import unnamed.SheetGridListener;
import unnamed.SheetDocument;
import unnamed.SelectionChangeListener;
import unnamed.ActionListener;
import unnamed.CellData;
import unnamed.CellTextBuilder;
import unnamed.ColumnHeaderControl;
import unnamed.FeatureFlags;
import unnamed.CellEditTarget;
import unnamed.CellFormatter;
import unnamed.ToolboxHost;
import unnamed.HeaderControl;
import unnamed.SheetEventListener;
import unnamed.RowHeaderControl;
import unnamed.ToolbarProvider;
import unnamed.SheetDateSetListener;
import unnamed.SheetTimeSetListener;
import unnamed.GridRefreshTask;
import unnamed.CellUpdateTask;
import unnamed.SelectionUpdateTask;
import unnamed.CellRangeUpdateTask;
import unnamed.EditorLayoutTask;
import unnamed.EditorResetTask;
import unnamed.CellTapTask;
import unnamed.GridTouchListener;
import unnamed.GridScrollListener;
import unnamed.GridLayoutListener;
import unnamed.ActionHistory;
import unnamed.ToolbarListener;
import unnamed.TypefaceSpanProvider;
import unnamed.AppSettings;
import unnamed.SelectionToolbarControl;
import unnamed.PickerHelper;
import unnamed.DatePickerUpdateTask;
import unnamed.SheetStyleSet;
import unnamed.InputListener;
import unnamed.ContextMenuDialog;
import unnamed.SelectionRenderer;
import unnamed.SelectionHandler;
import unnamed.CellSelectListener;
import unnamed.NumberFormatListener;
import unnamed.ReferenceListener;
import unnamed.PenModeHelper;
import unnamed.ClipboardListener;
import unnamed.SheetZoomControl;
import unnamed.OnCellSelectListener;
import unnamed.SelectionOverlayControl;
import unnamed.FormulaHelper;
import unnamed.TextMeasurer;
import unnamed.DeviceFlags;
import unnamed.FeatureCheck;
import unnamed.CellPosition;
import unnamed.CellRange;
import unnamed.CellValue;
import unnamed.CellNote;
import unnamed.CellRef;
import unnamed.CellReferenceParser;
import unnamed.KeyboardHelper;
import unnamed.PopupHolder;
import unnamed.SheetEditAction;
import unnamed.ZoomController;

/**
 * Sheet view control. Dispatches touch and key input to the cell grid, the
 * headers and the editors of the sheet.
 */
public class QSSheetGridControl implements SheetGridListener, ActionListener,
		SheetEventListener, GridTouchListener, GridScrollListener,
		GridLayoutListener, ToolbarListener, View.OnKeyListener, View.OnLongClickListener,
		View.OnTouchListener, InputListener, SelectionHandler, CellSelectListener, NumberFormatListener, ReferenceListener, ClipboardListener, OnCellSelectListener {

	/** Set once a zoom message has been handled. */
	public boolean zooming = false;
	/** Set while a long press is being handled. */
	private boolean longPressing = false;
	/** Set when a double tap was handled; cleared on release. */
	private boolean tapHandled = false;
	
	/** Set when a double tap was handled. */
	private boolean tapPending = false;
	
	/** The sheet document object model */
	public SheetDocument document;

	/** The activity that owns this sheet */
	public Quicksheet quicksheet;

	/** The gesture detector used to dispatch gestures */
	private GestureDetector gestureDetector;

	/** The cell gridControl control. */
	public QSCellGridControl cellGrid;

	/** The row header control. */
	public HeaderControl rowHeader;

	/** The column header control. */
	public HeaderControl columnHeader;

	/** The selection control */
	public QSSelectionControl selectionControl;

	/** The selection control for fx */
	QSFXSelectionControl fxSelectionControl;

	/** The overlay control */
	SelectionOverlayControl overlayControl;

	/** The active selection control */
	public QSSelectionControl activeSelection;

	/** The zoom control */
	public SheetZoomControl zoomControl;

	/** The floating toolbar */
	private ButtonsFloatingToolbar floatingToolbar;

	/** The selection toolbar controller */
	public SelectionToolbarControl selectionToolbar;

	/** The textbox control */
	public QSInlineControl inlineControl;

	/** The drawing editor control */
	public QSDrawingEditorControl drawingControl;

	/** Listeners; holds the action history. */
	public LinkedList listeners;

	/** Popup container */
	public PopupHolder popupHolder;

	/**
	 * Created by initTextSyncher and registered with both the formula bar view and the inline
	 * editor, so text typed in either one reaches the other.
	 */
	private QSInlineTextSyncher textSyncher;

	/** Timer that starts the tap action after a release on the active cell. */
	private Timer idleTimer;

	/** Whether we are in formula mode */
	public boolean formulaMode = false;

	/**
	 * Set when the selection toolbar was hidden during a move, so it can be
	 * shown again on release.
	 */
	public boolean toolbarDeferred = false;

	/** The current target for cell editing. */
	CellEditTarget editTarget = null;

	/** The grid view. */
	public QSSheetGridView sheetView;

	/** Finds text in the sheet for the search and replace bars. */
	public final unnamed.FindController findController = new unnamed.FindController(this);

	/**
	 * Position of the last ACTION_DOWN in view coordinates, stored by onTouch. onLongClick reads
	 * it to tell whether the press began on a header strip.
	 */
	private float downX;
	private float downY;

	/**
	 * Largest distance the finger has drifted from the down point since the last ACTION_DOWN, per
	 * axis. onLongClick opens the context menu only while both stay under 10 pixels.
	 */
	private float maxDeltaX;
	private float maxDeltaY;

	/** The controller for the zooming */
	ZoomController zoomController;

	/** Floating toolbar columns. */
	private static final int TOOLBAR_COLUMNS = 10;

	/**
	 * creates a new <code>QSSheetGridControl</code> instance.
	 * 
	 * @param activity
	 *            - the calling activity.
	 * @param document
	 *            - the document controller for this sheet.
	 */
	public QSSheetGridControl(OfficeActivity activity, SheetDocument document) {
		// init variables
		this.document = document;
		// The cast requires the owning activity to be a Quicksheet; any other OfficeActivity fails
		// here with a ClassCastException.
		this.quicksheet = (Quicksheet) activity;

		// Must run before everything below, because the following steps dereference sheetView.
		findSheetView(activity);

		sheetView.setVisibility(View.INVISIBLE);

		sheetView.setSheetControl(this);

		// add non-sheet specific listeners
		sheetView.setGridScrollListener((GridScrollListener) this);
		sheetView.setGridTouchListener((GridTouchListener) this);
		// Double taps go through this detector, which onTouch feeds only for touches on the grid
		// area, not on the header strips.
		gestureDetector = new GestureDetector(activity,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent event) {
						// The zoom state is reset on every double tap, even in formula mode, where
						// the tap is then left unconsumed by returning false.
						zoomController.reset();
						return formulaMode ? false : handleDoubleTap();
					}
				});

		// init the controls
		cellGrid = new QSCellGridControl(this, activity, this.document);
		rowHeader = new RowHeaderControl(quicksheet, this);
		columnHeader = new ColumnHeaderControl(quicksheet, this);
		selectionControl = new QSSelectionControl(cellGrid, activity);
		fxSelectionControl = new QSFXSelectionControl(cellGrid, activity);
		editTarget = new CellEditTarget(this);

		overlayControl = new SelectionOverlayControl(cellGrid, activity);
		// The normal selection control starts as the active one; setFormulaMode swaps in the fx
		// control while a formula picks cells.
		activeSelection = selectionControl;

		cellGrid.setActionHistory(ActionHistory.getInstance());
		cellGrid.setColumnHeader(columnHeader);
		cellGrid.setRowHeader(rowHeader);
		cellGrid.setZoomListener(this.document.zoomListener);

		// Both selection controls scroll through the same grid, so their handles follow the same
		// scroll offsets.
		selectionControl.scrollHost = cellGrid;
		fxSelectionControl.scrollHost = cellGrid;
		overlayControl.grid = cellGrid;

		((QSScrollView) sheetView).cellGrid = cellGrid;
		// add gridStateChanged listener to the grid view
		sheetView.setGridLayoutListener((GridLayoutListener) this);
		sheetView.getHorizontalScroller().cellGrid = cellGrid;
		sheetView.getScrollController().cellGrid = cellGrid;
		// init headers
		sheetView.getScrollController().typefaceSpans = new TypefaceSpanProvider(
				this.document.typefaceProvider);

		// init selection view
		selectionControl.getSelectionView().grid = cellGrid;
		fxSelectionControl.getSelectionView().grid = cellGrid;

		zoomControl = new SheetZoomControl(cellGrid);
		zoomControl.host = this;

		// set up toolbars
		ToolbarProvider provider = new ToolbarProvider(this, this.document,
				quicksheet);
		provider.columns = TOOLBAR_COLUMNS;
		cellGrid.setToolbarProvider(provider);
		floatingToolbar = (ButtonsFloatingToolbar) quicksheet
				.findViewById(ResourceHelper.getViewId("floating_toolbar"));
		floatingToolbar.setToolbarProvider(provider);
		selectionToolbar = new SelectionToolbarControl(
				quicksheet.getApplicationContext(), floatingToolbar,
				this.document, this);
		// The document notifies the selection toolbar and this control; setFormulaMode later
		// removes and re-adds the toolbar together with the other edit listeners.
		this.document.addListener(selectionToolbar);
		this.document.addListener(this);
		AppSettings.getInstance().register(overlayControl);

		// now set up the textbox control
		inlineControl = new QSInlineControl(activity, this);
		cellGrid.setInlineControl(inlineControl);

		// set up the drawing control
		IDrawingEditorLayout drawingEditor = (IDrawingEditorLayout) activity
				.findViewById(ResourceHelper.getViewId("drawingEditor"));
		drawingControl = new QSDrawingEditorControl(drawingEditor,
				this.document, this);
		drawingEditor.setEditorControl(drawingControl);
		cellGrid.setDrawingControl(drawingControl);
		sheetView.getScrollController().listeners.add(drawingControl);
		inlineControl.setDrawingControl(drawingControl);
		quicksheet.setDrawingControl(drawingControl);
		this.document.addListener((ActionListener) drawingControl);
		this.document.addListener((SelectionChangeListener) drawingControl);

		// lastly set up the history
		ActionHistory history = ActionHistory.getInstance();
		// The field has no initializer, so the list is created here before the shared action
		// history is added.
		if (listeners == null) {
			listeners = new LinkedList();
		}
		listeners.add(history);

		// The actions factory is a shared instance, so actions it creates later, such as the
		// number format action in applyNumberFormat, act on this activity, document and control.
		ActionsFactory.getInstance().setQuicksheetActivity(quicksheet);
		ActionsFactory.getInstance().setDocAdapter(this.document);
		ActionsFactory.getInstance().setQSSheetGridControl(this);

		// Links the document's sheet reference back to this control.
		if (sheetView != null) {
			document.sheetRef.control = this;
		}
	}

	/**
	 * Points every focus direction at the sheet view itself, so arrow keys keep the focus on the
	 * sheet and keep arriving at onKey. runOnGrid calls this again when sheetView is null.
	 */
	private void findSheetView(OfficeActivity activity) {
		// Request focus for movement keys
		int id = ResourceHelper.getViewId("sheet");
		sheetView = (QSSheetGridView) activity.findViewById(id);
		sheetView.setNextFocusDownId(id);
		sheetView.setNextFocusUpId(id);
		sheetView.setNextFocusLeftId(id);
		sheetView.setNextFocusRightId(id);
		sheetView.setFocusableInTouchMode(true);
		sheetView.requestFocus();
	}

	/**
	 * Opens the inline editor on the active cell. It binds the editor to the cell, shows the
	 * editor with focus, offsets it by the header sizes, applies the cell's format, redraws and
	 * scrolls the cursor row near the top. Afterwards, if the cell's type is 2 and the selection
	 * is not fully visible vertically, the grid scrolls by the overflow. For example, with a
	 * selection bottom of 900, scrollY 300 and a visible height of 500, diff is 100, so the grid
	 * scrolls down 100 pixels and the editor is placed again.
	 */
	private void refreshEditor() {
		if (quicksheet != null && inlineControl != null) {
			inlineControl.inlineEditor.setCell(inlineControl.getCell());
			quicksheet.updateToolbar();
			repositionEditorOnly(true, false);
			inlineControl.setOffset(rowHeader.getWidth(),
					columnHeader.getHeight());
			CellPosition active = new CellPosition(this.cellGrid.getActiveRow(),
					this.cellGrid.getActiveColumn(), document.getSheetId());
			CellData cell = this.cellGrid.getCellData(active);
			inlineControl.setCellFormat(cell.format);
			inlineControl.inlineEditor.setCursorVisible(true);
			refreshGrid();
			scrollCursorIntoView();
			CellValue value = document.getCellValue();
			// make sure bottom of cursor is visible
			if (value != null && !isCursorVisible(false, false)
					&& cellGrid.getCellAt(value.getRow(), value.getColumn()).getCellType() == 2) {
				Rect selectionRect = activeSelection.getSelectionRect();
				int diff = selectionRect.bottom - activeSelection.getScrollY()
						- cellGrid.getVisibleHeight();
				cellGrid.scrollBy(0, diff);
				repositionEditor(true);
			}
		}
	}

	/**
	 * @param column
	 *            The cell's column.
	 * @param row
	 *            The cell's row.
	 */
	private int getCellWidth(int column, int row) {
		// Measures the width of the cell's style format string with TextMeasurer, not the width of
		// the cell's text. It returns 0 when there is no document, no cell or no value, or when
		// any lookup throws.
		int val = 0;
		if (document != null) {
			try {
				CellData data = document.getCellData(new CellPosition(row,
						column, document.getSheetId()));
				if (data != null && data.getCellValue() != null) {
					val = TextMeasurer.measure(
							data.getCellValue().getStyle().getFormat(), quicksheet).width;
				}
			} catch (Throwable t) {
				// a failing lookup leaves the value at 0
			}
		}
		return val;
	}

	/**
	 * Copies every span of from onto the whole of to, without copying any characters.
	 * to.append("") leaves the length unchanged, so on an empty builder the spans cover 0..0.
	 * Because they are inclusive at both ends, text appended later, as showCellEditor does, takes
	 * on their style. Metric-affecting spans also update the editor's paint, so measuring in
	 * repositionEditor matches what is drawn.
	 */
	private void applyMetricSpans(SpannableStringBuilder from,
			SpannableStringBuilder to) {
		Object[] spans = from.getSpans(0, from.length(), Object.class);
		to.append("");
		for (Object span : spans) {
			to.setSpan(span, 0, to.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			if (span instanceof MetricAffectingSpan) {
				((MetricAffectingSpan) span)
						.updateMeasureState(inlineControl.inlineEditor
								.getPaint());
			}
		}
	}

	private void showDatePicker(Date oldDate) {
		// day stays 1 only when the stored year is 1899; otherwise it takes the day of month.
		int day = 1;
		PickerHelper helper = new PickerHelper(sheetView);
		helper.callback = new SheetDateSetListener(
				this);

		Quicksheet qsActivity = this.quicksheet;
		Calendar cal = PickerHelper.toCalendar(oldDate);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		// a zero date (1899) opens the picker on the first day of 1900
		if (year == 1899) {
			year = 1900;
			month = 0;
		} else {
			day = dayOfMonth;
		}

        // The dialog's listener is the SheetDateSetListener created above, so the chosen date is
        // written back through this control.
        DatePickerDialog d = new DatePickerDialog(qsActivity, helper.callback,
                year, month, day);

		d.show();

        // From Honeycomb on, a task is posted to the view after the dialog is shown and receives
        // the same year, month and day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            helper.view.post(new DatePickerUpdateTask(helper, d, year, month, day));
        }
    }

    /**
     * True for the strip right of the row header and above the bottom of the column header, that
     * is x from the row header's width up to the view's width and y from 0 up to the column
     * header's height. onTouch sends such touches to columnHeader.
     */
    private boolean isInsideRowHeaderArea(float x, float y) {
        return (x >= rowHeader.getWidth() && x < sheetView.getWidth() && y >= 0 && y < columnHeader
                .getHeight());
    }

    /**
     * Shifts the selection rectangle into visible-area coordinates and compares it with a
     * rectangle at 0,0 of the grid's visible size. When checkHorizontally is false, the selection
     * takes the visible left and right edges, so only the vertical extent counts. For example,
     * with a visible height of 500 and a shifted selection from 450 to 520, the partial check is
     * true and the full check is false.
     */
    private boolean isCursorVisible(boolean partially, boolean checkHorizontally) {
        final int xOffset = activeSelection.getScrollX();
        final int yOffset = activeSelection.getScrollY();

        final Rect selectionRect = activeSelection.getSelectionRect();
        selectionRect.offset(-xOffset, -yOffset);
        final Rect curRect = new Rect(0, 0, cellGrid.getVisibleWidth(), cellGrid.getVisibleHeight());

        if (!checkHorizontally) {
            selectionRect.left = curRect.left;
            selectionRect.right = curRect.right;
        }

        if (partially) {
            return curRect.intersect(selectionRect);
        } else {
            return curRect.contains(selectionRect);
        }
    }

    /**
     * Opens a 24-hour time picker on the hour and minute of the given time; the
     * SheetTimeSetListener receives the result.
     */
    private void showTimePicker(Date oldDateTime) {
        PickerHelper helper = new PickerHelper(sheetView);
        helper.timeCallback = new SheetTimeSetListener(this);

        Quicksheet qsActivity = this.quicksheet;
        Calendar cal = PickerHelper.toCalendar(oldDateTime);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog d = new TimePickerDialog(qsActivity,
                helper.timeCallback, hour, minute, true);

        d.show();

    }

    /**
     * Posts a layout task that puts the inline editor over the active cell. Position and size come
     * from the grid edges and scroll offsets. A merged cell's size comes from the document's merge
     * span. When fill is true, the editor is widened for the text. For example, with a column edge
     * of 300, scrollX 100 and a row header 40 wide, left is 240 and editorLeft becomes 300 - 100 -
     * 11 = 189, relative to the grid area.
     */
    private void repositionEditor(boolean fill) {
        if (this.cellGrid != null) {
            int column = cellGrid.getActiveColumn();
            int row = cellGrid.getActiveRow();
            int left = rowHeader.getWidth() + cellGrid.getColumnEdge(column)
                    - cellGrid.getScrollX();
            int top = columnHeader.getHeight() + cellGrid.getRowEdge(row)
                    - cellGrid.getScrollY();

            CellPosition active = new CellPosition(row, column, document.getSheetId());
            CellData cellData = document.getCellData(active);
            int width = cellData.getWidth();
            int height = cellData.getHeight();
            // For a merged cell, width and height run from the active cell's offset over the
            // merge's column and row counts, minus 1. With a span of 2 columns and column offsets
            // 100 and 300, width is 199.
            if (document != null && document.isMergedAt(active.row, active.column)) {
                int rowStart = document.getMergeStartRow(
                        active.row, active.column);
                int colStart = document.getMergeStartColumn(
                        active.row, active.column);

                final int columns = document.getMergeColumnSpan(
                        rowStart, colStart);
                final int rows = document.getMergeRowSpan(
                        rowStart, colStart);
                width = document.getColumnOffset(columns + column)
                        - document.getColumnOffset(column) - 1;
                height = document.getRowOffset(rows + row)
                        - document.getRowOffset(row) - 1;
            }

            if (fill) {
                Editable text = inlineControl.inlineEditor.getText();
                float requiredLength = text.length() > 0 ? inlineControl.inlineEditor.getPaint()
                        .measureText(text, 0, text.length()) : 0f;

                // widen the editor over the following columns until the text fits
                int col = column;
                // Adds one column at a time while the measured text is at least as wide as the
                // editor. It stops at the sheet's last column. Once the next column edge lies past
                // the visible width, the width is clamped to the visible area minus a margin of
                // 1/50 of it; with a visible width of 1000 the margin is 20 pixels.
                while (requiredLength >= width) {
                    col++;
                    if (col >= document.getColumnCount()) {
                        break;
                    }
                    if ((document.getColumnOffset(col) - activeSelection
                            .getScrollX()) > cellGrid.getVisibleWidth()) {
                        final int someOffset = cellGrid.getVisibleWidth() /
                                50;
                        width = cellGrid.getVisibleWidth()
                                - (document
                                .getColumnOffset(column) - activeSelection
                                .getScrollX()) - someOffset;
                        break;
                    }

                    width = document.getColumnOffset(col)
                            - document.getColumnOffset(column) - 1;
                }
            }
            // The 11 pixels of padding are taken off the left and top here and added twice to the
            // width and height below, so the editor's text area lines up with the cell.
            int editorLeft = left - 11 /* padding */ - rowHeader.getWidth();
            int editorTop = top - 11 /* padding */ + 1 - columnHeader.getHeight();

            height += 22;

            runOnUi(new EditorLayoutTask(this, fill,
                            width + 22, height, editorLeft, editorTop));
        }
    }

    private boolean isBelowColumnHeader(float x, float y) {
        return x >= 0 && x < rowHeader.getWidth() && y >= columnHeader.getHeight()
                && y < sheetView.getHeight();
    }

    public final void notifyCellChanged() {
        if (listeners != null) {
            for (Object listener : listeners) {
            }
        }
    }

    public final void notifyModeChanged() {
        if (listeners != null) {
            for (Object listener : listeners) {
            }
        }
    }

    public final void notifySelectionChanged() {
        if (listeners != null) {
            for (Object listener : listeners) {
            }
        }
    }

    public final void notifyEditModeChanged() {
        if (listeners != null) {
            for (Object listener : listeners) {
            }
        }
    }

    /**
     * Drops all cached cell pictures and pending cells, refreshes every cell value (a null set
     * stands for all cells) and posts an EditorResetTask on the UI thread.
     */
    @Override
    public final void onCellsRecalculated() {
        if (cellGrid != null) {
            cellGrid.releasePictures();
            cellGrid.clearPictures();
        } 

        this.document.pendingCells.clear();
        this.cellGrid.refreshCellValues((HashSet) null);

        runOnUi(new EditorResetTask(
                this));
    }

    /**
     * Clears the pending state, then sends the formula bar a synthetic Enter key-down, so a
     * programmatic commit takes the same path as a typed Enter before the keyboard is dismissed.
     */
    public final void commitEdit() {
        document.setPendingState(0);
        cellGrid.formulaBar.onKey(cellGrid.formulaBar.getBarView(),
        KeyEvent.KEYCODE_ENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        quicksheet.dismissKeyboard();
    }

    public final void cancelEdit() {
        cellGrid.formulaBar.cancelEdit();
        quicksheet.dismissKeyboard();
    }

    @Override
    public final void onEditingStopped() {
        inlineControl.stopEditing();
        inlineControl.inlineEditor.setEnabled(false);
        drawingControl.stopEditing();
    }

    /**
     * Commits the formula bar's text, closes the inline editor and gives the focus back to the
     * sheet view, so later keys reach onKey again.
     */
    public final void applyEdit() {
        cellGrid.formulaBar.commitEdit();
        // Stop editing
        inlineControl.stopEditing();
        requestGridFocus();
    }

    /**
     * Compares the active column's on-screen x with the document's cursorX, minus the row header
     * width. It scrolls only when the column lies left of that point. With actual 50 and expected
     * 80, it scrolls by -30, so the column lands at 80.
     */
    public final void scrollToCursorColumn() {
        int actualX = this.cellGrid
                .getColumnEdge(document.getActiveColumn())
                - this.cellGrid.getScrollX();
        int expectedX = document.cursorX - rowHeader.getWidth();
        if (actualX < expectedX)
            this.cellGrid.scrollBy(actualX - expectedX, 0);
    }

    /**
     * The row counterpart of scrollToCursorColumn: it scrolls only when the active row lies above
     * cursorY minus the column header height.
     */
    public final void scrollToCursorRow() {
        int actualY = this.cellGrid.getRowEdge(document
                .getActiveRow()) - this.cellGrid.getScrollY();
        int expectedY = document.cursorY - columnHeader.getHeight();
        if (actualY < expectedY)
            this.cellGrid.scrollBy(0, actualY - expectedY);
    }

    /**
     * Unhooks the overlay's listener and cancels its handler.
     */
    public final void detachOverlay() {
        if (this.overlayControl != null) {
            this.overlayControl.listener = null;
            this.overlayControl.handler.cancel();
        }
    }

    public final void recalculate() {
        document.recalculate();
        refreshGrid();
    }

    /**
     * Measures the top-left cell of the document's selection.
     */
    public final int getActiveCellWidth() {
        return getCellWidth(document.selection.left, document.selection.top);
    }

    public final SheetDocument getDocument() {
        return document;
    }

    /**
     * Builds an empty SpannableStringBuilder that carries only the cell's styling spans; callers
     * append the text itself. The editor paint is reset to a plain anti-aliased paint first, so
     * spans measured for an earlier cell do not carry over. A cell with a value takes the
     * builder's spans. A cell without a value but with a note takes the spans produced for the
     * note. Any other cell gets a size span of 11 scaled by the zoom: a scale of 1.5 gives (int)
     * 16.5 = 16.
     */
    public final SpannableStringBuilder createCellText(CellData cell,
            CellTextBuilder builder) {
        SpannableStringBuilder result = new SpannableStringBuilder("");
        inlineControl.inlineEditor.getPaint().set(new Paint(Paint.ANTI_ALIAS_FLAG));

        if (cell != null && builder != null && cell.getCellValue() != null) {
            applyMetricSpans(builder.build(true), result);
        } else if (cell.getCellValue() == null && cell.getCellNote() != null) {
            SpannableStringBuilder builderNote = new SpannableStringBuilder("");
            CellNote noteObject = cell.getCellNote();
            if (builder != null && noteObject != null)
                builder.append(builderNote,
                        noteObject.format(CellData.getDefaultFormatter()),
                        0, builderNote.length(), 0);

            applyMetricSpans(builderNote, result);
        } else {
            float scale = zoomController.zoomModel.getScale();
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (scale * 11.0F));
            sizeSpan.updateMeasureState(inlineControl.inlineEditor.getPaint());
            result.setSpan(sizeSpan, 0, result.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    public final SheetStyleSet getStyleSet() {
        return document.styleSet;
    }

    public final QSCellGridControl getCellGrid() {
        return cellGrid;
    }

    public final QSInlineControl getInlineControl() {
        return inlineControl;
    }

    /**
     * Connects the drawing editor to the inline control, both selection controls, the cell
     * toolbox, the menu helper and this control, so drawing edits reach selection rendering and
     * editing callbacks.
     */
    public final void bindDrawingListeners() {
        drawingControl.setInlineControl(inlineControl);
        drawingControl.setEditorListener((SelectionHandler) selectionControl);
        drawingControl.setEditorListener((SelectionHandler) fxSelectionControl);
        drawingControl.setToolboxControl(quicksheet.getCellToolbox());
        drawingControl.setEditorListener(this);
        drawingControl.setMenuControl(quicksheet.getMenuHelper());
        drawingControl.addListener((SelectionRenderer) selectionControl);
        drawingControl.addListener((SelectionRenderer) fxSelectionControl);
    }

    /**
     * Does nothing while a drawing is being edited. With the keyboard up and the selection not
     * fully visible, the cursor row is scrolled into view. When the selection is at least as tall
     * as the visible height passed in, and no formula is being picked, the selection's top row is
     * scrolled to the top edge. For example, with the row's edge at 600 and scrollY 450, the grid
     * scrolls by 150.
     */
    @Override
    public final void onRowScrolled(int visible) {
        if (!drawingControl.isEditing()) {
            KeyboardHelper.init();
            if (KeyboardHelper.isKeyboardVisible(sheetView) && !isCursorVisible(false, true))
                scrollCursorIntoView();
            if (((activeSelection.getSelectionRect().height()) >= visible)
                    && (!formulaMode)) {
                int pos = document.selection.top;

                if (pos > 0) {
                    int height = this.cellGrid.getRowEdge(pos)
                            - activeSelection.getScrollY();
                    cellGrid.scrollBy(0, height);
                    repositionEditor(true);
                }
            }
        }
    }

    /**
     * Scrolls so that the grid point x,y lands 50 pixels from the visible top-left corner, not at
     * the centre. With x 400 and scrollX 300, actualX is 350 and the grid scrolls 50 pixels right.
     */
    public final void centerOn(int x, int y) {
        final int half = 50;
        int actualX = this.cellGrid.getScrollX() + half;
        int actualY = this.cellGrid.getScrollY() + half;

        int offsetX = x - actualX;
        int offsetY = y - actualY;

        this.cellGrid.scrollBy(offsetX, offsetY);
    }

    /**
     * The editor shows the cell's own text, styled by the spans that createCellText returns.
     */
    public final void showCellEditor(CellData cellData) {
        showCellEditor(cellData, cellData.getText(), false);
    }

    /**
	 * Shows the cell editor for the given cell, aligned like the cell's text.
	 * 
	 * @param cellData
	 *            The cell to show.
	 */
	public final void showCellEditor(CellData cellData, String str, boolean clear) {
		int horizontalAlignment = Gravity.LEFT;
		inlineControl.inlineEditor.setCursorVisible(true);

		CellTextBuilder builder = new CellTextBuilder(cellData);
		// The editor is placed at the cell's own size, without widening for text, before it is
		// enabled and filled.
		repositionEditor(false);

		inlineControl.inlineEditor.setEnabled(true);
		// [0] is the horizontal and [1] the vertical alignment of the cell
		short alignment[] = builder.getAlignment();

		if (alignment[0] != 1) {
			if (alignment[0] == 2) {
				horizontalAlignment = Gravity.CENTER;
			} else if (alignment[0] == 0) {
				CellValue value = cellData.getCellValue();
				if ((value != null)
						&& ((value.getCellType() == 0) || ((cellData
								.getCellValue().getCellType() == 2) && (cellData
								.getCellValue().getCachedResultType() == 0)))) {
					horizontalAlignment = Gravity.RIGHT;
				}
			} else if (alignment[0] == 3) {
				horizontalAlignment = Gravity.RIGHT;
			}
		}

		int verticalAlignment = Gravity.BOTTOM;
		if (alignment[1] == 1) {
			verticalAlignment = Gravity.CENTER_VERTICAL;
		} else if (alignment[1] == 0) {
			verticalAlignment = Gravity.TOP;
		}
		int gravity = horizontalAlignment | verticalAlignment;
		inlineControl.inlineEditor.setGravity(gravity);

		SpannableStringBuilder text = createCellText(cellData, builder);
		if(clear)
			text.clear();
		if (str != null)
			text.append(str);
		inlineControl.setInlineText(text);
		inlineControl.inlineEditor.invalidate();

	}

    /**
     * Returns the focus to the grid. Outside full-screen mode it hands the message to the zoom
     * controller. In either mode it reapplies the current zoom level and refreshes the inline
     * editor layout and the grid, then marks that a zoom happened.
     */
    public final void onZoomMessage(Message message) {
        requestGridFocus();
        if (!quicksheet.isFullScreenMode())
            zoomController.handleMessage(message);

        zoomController.setZoomLevel(zoomController.zoomModel.getZoomLevel());

        refreshInlineLayout();
        refreshGrid();

        this.zooming = true;
        Log.verbose("TESTPOINT: ZOMMING");
    }

    @Override
    public final void onCellRef(CellRef ref) {
        sheetView.getScrollController().refreshCell(ref);
        refreshGrid();
    }

    @Override
    public final void setInlineText(CharSequence text) {
        // Rebinds and shows the editor on the active cell before the text replaces the editor's
        // content.
        this.repositionEditorOnly(true, false);
        inlineControl.setInlineText(text);
    }

    /**
     * Finds the sheet view again when it has been lost, then posts the work to the UI thread.
     */
    public final void runOnGrid(Runnable work) {
        if (this.sheetView == null)
            findSheetView(quicksheet);
        runOnUi(work);
    }

    /**
     * The format goes through a SheetEditAction built by the shared actions factory, and the
     * cached pictures are released so every cell is drawn again with the new format. An open cell
     * toolbox is closed afterwards. For example, a format written with U+FFE6 becomes the same
     * format with U+20A9.
     */
    @Override
    public final void applyNumberFormat(String format) {
        // switch the won sign from document to view formatting
        String newFormat = format.replace("\uffe6", "\u20a9");

        SheetEditAction action = ActionsFactory.getInstance()
                .createNumberFormatAction(newFormat);
        ActionsFactory.getInstance().performAction(action);
        this.cellGrid.releasePictures();
        this.cellGrid.redrawSheet();
        this.refreshGrid();

        if (this.quicksheet != null) {
            QSBaseToolboxControl controlBase = quicksheet.getCellToolbox();
            boolean needToClose = controlBase != null && controlBase.isOpen();
            if (needToClose) {
                controlBase.closeToolbox();
            }
        }
    }

	/**
	 * Refreshes the given cells.
	 * 
	 * @param refs - the changed cells
	 */
	@Override
	public final void onCellsChanged(Set refs) {
		// Each element is cast to CellRef; an element of another type throws ClassCastException.
		// The grid is refreshed even when the set is empty.
		for (CellRef ref : (Set<CellRef>) refs) {
			sheetView.getScrollController().refreshCell(ref);
		}
		refreshGrid();
	}

    /**
     * Enabling detaches the selection handles, the action history, the formula bar, the inline
     * editor and the selection toolbar from the document and attaches the fx selection control. It
     * locks the document's selection, routes fx selections to editTarget, makes the fx control
     * active, and closes and disables the inline editor. Disabling reverses each of these steps.
     * The listeners are swapped before refreshSelection, so the newly active control is the one
     * that redraws. Finally the toolbox or, without one, the formula panel is switched to the new
     * mode.
     */
    public final void setFormulaMode(boolean enabled) {
		this.formulaMode = enabled;

		if (enabled) {
			this.document.addListener(this.fxSelectionControl);
			this.document.removeListener(this.selectionControl.getSelectionHandles());
			this.document.removeListener(ActionHistory.getInstance());
			this.document.removeListener(cellGrid.formulaBar);
			this.document.removeListener(this.inlineControl);
			this.document.removeListener(this.selectionToolbar);
			this.document.selectionLocked = true;
			this.fxSelectionControl.selectionListener = this.editTarget;

			this.activeSelection = this.fxSelectionControl;
			this.activeSelection.refreshSelection();
			this.inlineControl.stopEditing();
			this.inlineControl.inlineEditor.setEnabled(false);
			selectionToolbar.hide(true);
		} else {
			this.document.removeListener(this.fxSelectionControl);
			this.document.addListener(this.selectionControl.getSelectionHandles());
			this.document.addListener(ActionHistory.getInstance());
			this.document.addListener(cellGrid.formulaBar);
			this.document.addListener(this.inlineControl);
			this.document.addListener(this.selectionToolbar);
			this.fxSelectionControl.selectionListener = null;
			this.document.selectionLocked = false;

			this.activeSelection = this.selectionControl;
			this.activeSelection.refreshSelection();
			this.inlineControl.inlineEditor.setEnabled(true);
			toolboxHost.showHidden();
		}
		
		if (quicksheet.getToolbox() != null) {
			quicksheet.getToolbox().setFormulaBuilderMode(enabled);
			quicksheet.getToolbox().onToolboxUpdate();
		} else if (quicksheet.getFormulaPanel() != null) {
			quicksheet.getFormulaPanel().formulaBuilderMode = enabled;
			quicksheet.getFormulaPanel().update();
		}
	}

    /**
     * Passes appendToEnd through to getCellData, shows and starts the editor for the active cell,
     * and requests focus only when focus is set and the editor does not already have it.
     */
    public final void repositionEditorOnly(boolean focus, boolean appendToEnd) {
        CellData cell = cellGrid.getCellData(cellGrid.getActiveRow(),
                cellGrid.getActiveColumn(), document.getSheetId(),
                appendToEnd);
        this.showCellEditor(cell);
        inlineControl.startEditing();
        if ((!inlineControl.inlineEditor.hasFocus()) && focus)
            inlineControl.inlineEditor.requestFocus();
    }

    /**
     * Outside formula mode every formula counts as valid. In formula mode the bar is committed
     * first, so the text checked is the final one. It is validated with the document's locale, and
     * an error is shown when the text is invalid.
     */
    public final boolean validateFormula() {
		boolean valid;
		if (!formulaMode) {
			valid = true;
		} else {
			quicksheet.commitFormulaBar();

			String formula = quicksheet.getFormulaBar().getText()
					.toString();
			valid = FormulaValidator.validate(formula, document
					.getLocale()).isValid;

			if (!valid) {
				FormulaValidator.showError(quicksheet);
			}
		}
		return valid;
	}

    /**
     * True only during a long press, and only for cells inside the document's selection.
     */
    public final boolean isCellInRange(int x, int y) {
		CellRange selectionRange = document.selection;
		return longPressing && selectionRange.contains(x, y);
	}

    /**
     * An empty formula bar never matches, even for an empty cell; a null cell is compared as an
     * empty string.
     */
    public final boolean isSameText(CellData data) {
        String src = cellGrid.formulaBar.getText();
        if (src.equals("")) {
            return false;
        }
        String dst = data != null ? data.getText() : "";

        return dst.equals(src);
    }

    /**
     * Expands the cell to its merge area, from the merge anchor to the cell's end row and column,
     * and requires both corners to lie in the range. A merge covering columns B and C of one row
     * is not inside a range that holds only column B.
     */
    public final boolean isCellInside(CellPosition first,
			CellRange range) {

		int row = first.row;
		int column = first.column;
		int anchorColumn = cellGrid.getMergeAnchorColumn(row, column);
		int anchorRow = cellGrid.getMergeAnchorRow(row, column);
		int endColumn = cellGrid.getCellEndColumn(row, column);
		int endRow = cellGrid.getCellEndRow(row, column);

		CellPosition startPos = new CellPosition(anchorRow,
				anchorColumn,
				document.getSheetId());
		CellPosition endPos = new CellPosition(endRow, endColumn,
				document.getSheetId());

		return range.contains(startPos)
				&& range.contains(endPos);
	}

    /**
     * Always checks partial visibility in both directions; the argument is not read.
     */
    public final boolean isCursorVisible(boolean b) {
        return isCursorVisible(true, true);
    }

    public final void initTextSyncher() {
        this.textSyncher = new QSInlineTextSyncher(cellGrid.formulaBar,
                inlineControl);
        QSBarView cellEditorView = cellGrid.formulaBar.getBarView();
        cellEditorView.textListeners.add(this.textSyncher);
        inlineControl.inlineEditor.addOnTextChangedListener(this.textSyncher);
    }

    /**
     * Row and column beyond the sheet are clamped to the last row and column; with 1000 rows, row
     * 1200 becomes 999. For a merged cell the cursor moves to the merge's start. The start row is
     * read before col is replaced, because that lookup needs the original column.
     */
    public final void moveCursorTo(int row, int col) {
        if (row >= document.getRowCount()) {
            row = document.getRowCount() - 1;
        }
        if (col >= document.getColumnCount()) {
            col = document.getColumnCount() - 1;
        }
        if (document.isMergeEnabled() && document.isMergedAt(row, col)) {
            int startRow = document.getMergeStartRow(row, col);
            col = document.getMergeStartColumn(row, col);
            row = startRow;
        }
        cellGrid.scrollTo(row, col);
        document.moveSelectionTo(row, col);
        this.refreshGrid();
    }

    @Override
    public final void replaceInlineText(CharSequence text) {
        this.repositionEditorOnly(true, false);
        inlineControl.setInlineText(text);
    }

    /**
     * Without an activity the work is dropped, not run.
     */
    public final void runOnUi(Runnable work) {
        if (quicksheet != null) {
            quicksheet.runOnUiThread(work);
        }
    }

    @Override
    public final void onStatusChanged(String status) {
        sheetView.requestLayout();
        quicksheet.setStatusText(status);
    }

    /**
     * Returns false only in full-screen mode or when the feature flag is off; otherwise it reports
     * the tap as handled, even when no cell was found. The tapped cell comes from the grid's last
     * down event shifted into sheet coordinates: a y of 120 with scrollY 400 looks up the row at
     * 520. If the grid does not take the tap itself, the pending delayed tap is cancelled, and the
     * active cell is edited only while the keyboard is hidden.
     */
    public final boolean handleDoubleTap() {
        boolean handled = true;
        if (!quicksheet.isFullScreenMode() && FeatureFlags.INSTANCE.isEnabled()) {
            if (document != null && cellGrid != null && cellGrid.getLastDownEvent() != null) {
                this.tapHandled = true;
                this.tapPending = true;
                int row = document.getRowAt((int) (cellGrid.getLastDownEvent().getY() + cellGrid.getScrollY()));
                int col = document.getColumnAt((int) (cellGrid.getLastDownEvent().getX() + cellGrid.getScrollX()));
                document.setPendingState(0);
                if (!cellGrid.handleCellTap(row, col)) {
                    cancelCellTap();
                    KeyboardHelper.init();
                    if (!KeyboardHelper.isKeyboardVisible(inlineControl.inlineEditor)) {
                        editActiveCell();
                    }
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The cell rectangle is shifted by the column header height and the activity's top offset into
     * activity coordinates before the activity tests its visibility.
     */
    public final boolean isCellOnScreen(int row, int col) {
        boolean visible = false;
        if (quicksheet != null) {
            Rect rect = cellGrid.getCellRect(row, col, false);
            rect.offset(0, columnHeader.getHeight() + quicksheet.getTopOffset());
            visible = quicksheet.isRectVisible(rect);
        }
        return visible;
    }

    /**
     * Opens a date or time picker for date and time cells, the inline editor
     * otherwise.
     */
    public final void editActiveCell() {
        // The deprecated Date constructor counts years from 1900, and day 0 rolls back one day, so
        // this zero date falls in 1899, which showDatePicker turns into the start of 1900. A value
        // whose getDate throws IllegalStateException is treated as this zero date. For a date
        // format, a real date opens the date picker when it lies between the zero date and the
        // start of year 2100 and the cell's type is not 2. Cells of type 2, and dates out of that
        // range, open the inline editor instead. A null or zero date on another type opens the
        // picker without a date.
        Date zeroDate = new Date(0, 0, 0, 0, 0);
        CellValue value = document.getCellValue();
        switch (CellFormatter.getKind(value != null ? value.getStyle().getFormat() : null)) {
            case CellFormatter.KIND_DATE:
                if (value != null) {
                    Date date;
                    try {
                        date = value.getDate();
                    } catch (IllegalStateException e) {
                        date = zeroDate;
                    }
                    if (date != null && !date.equals(zeroDate) || value.getCellType() == 2) {
                        if (date != null && date.before(new Date(200, 0, 1, 0, 0))
                                && date.after(new Date(0, 0, 0, 0, 0)) && value.getCellType() != 2) {
                            showDatePicker(date);
                            break;
                        }
                        refreshEditor();
                        break;
                    }
                    showDatePicker((Date) null);
                }
                break;
            // Same choice as for dates, but with no range check: any real time on a cell whose
            // type is not 2 opens the time picker.
            case CellFormatter.KIND_TIME:
                if (value != null) {
                    Date date;
                    try {
                        date = value.getDate();
                    } catch (IllegalStateException e) {
                        date = zeroDate;
                    }
                    if (date != null && !date.equals(zeroDate) || value.getCellType() == 2) {
                        if (date != null && value.getCellType() != 2) {
                            showTimePicker(date);
                            break;
                        }
                        refreshEditor();
                        break;
                    }
                    showTimePicker((Date) null);
                }
                break;
            // Cells in any other format, and cells with no value, are edited in the inline editor.
            default:
                refreshEditor();
                break;
        }
    }

    @Override
    public final void onCellUpdated(int row, int col) {
        // Document callbacks may come from any thread, so the update is posted to the grid's UI
        // thread.
        runOnGrid(new CellUpdateTask(this, row, col));
    }

    @Override
    public final void onCellRangeUpdated(int row, int col, int count) {
        runOnGrid(new CellRangeUpdateTask(this, row, col));
    }

    /**
     * The parser's row and column are 1-based and are converted to the 0-based indexes
     * moveCursorTo expects: a parsed row 5, column 3 moves to row 4, column 2.
     */
    public final void moveCursorToReference(String reference) {
        int col = CellReferenceParser.getColumn(reference) - 1;
        moveCursorTo(CellReferenceParser.getRow(reference) - 1, col);
    }

    /**
     * True until a grid exists and reports the sheet ready; onTouch then hands touches back
     * unhandled.
     */
    public final boolean isGridUnavailable() {
        return (this.cellGrid == null) || !this.cellGrid.isSheetReady();
    }

    @Override
    public final void onSheetDetached() {
    }

    public final boolean isGridMissing() {
        if (this.sheetView == null) {
        }
        return false;
    }

    /**
     * Refreshes the internal grid.
     */
    public final void refreshGrid() {
        if (this.sheetView != null) {
            runOnUi(new GridRefreshTask(this));
        }
    }

    /**
     * Resets the grid's selection and moves the handles. The sheet view is refreshed only while
     * the document's edit state is not active.
     */
    public final void resetSelectionState() {
        cellGrid.resetSelection();
        activeSelection.getSelectionHandles().update();
        if (!document.getEditState().isActive())
            sheetView.refresh();
    }

    /**
     * Refreshes all cells.
     */
    public final void refreshCells() {
        cellGrid.refreshSheet();
    }

    public final void updateScrollRangeOnly() {
        cellGrid.updateScrollRange();
    }

    public final void refreshInlineLayout() {
        this.cellGrid.refreshBounds();
        if (inlineControl.inlineEditor != null
                && inlineControl.inlineEditor.isShown()) {
            repositionEditor(false);
        }
    }
    
    public final void requestGridFocus() {
        if (sheetView != null) {
            this.sheetView.requestFocus();
        }
    }
    
    public final void requestGridFocusFromTouch() {
        if (sheetView != null) {
            this.sheetView.requestFocusFromTouch();
        }
    }

    /**
     * Stores the column and row at the current scroll position in the
     * document.
     */
    public final void saveScrollPosition() {
        // Stores the cell at the top-left of the visible area: scrollX 250 with 100-pixel columns
        // stores the column whose span holds 250.
        int col = document.getColumnAt(cellGrid.getScrollX());
        int row = document.getRowAt(cellGrid.getScrollY());

        document.savedColumn = col;
        document.savedRow = row;
    }

    /**
     * Recomputes the scroll range, header layout, visible cells and both sets of selection handles
     * after a layout change. When a drawing is shown, it is moved and rescaled by the ratio of the
     * new zoom to the one stored in the drawing control. delta is computed before that zoom is
     * overwritten. Going from zoom 1.0 to 1.5 turns an offsetX of 200 into 300 and a width of 100
     * into 150. The new position is then made relative to the grid's scroll offsets. The bounds
     * are passed as top, left, height and width.
     */
    public final void onLayoutChanged() {
        cellGrid.updateScrollRange();
        sheetView.getScrollController().relayout();
        cellGrid.updateVisibleCells();

        selectionControl.getSelectionHandles().update();
        fxSelectionControl.getSelectionHandles().update();

        QSDrawingEditorControl drawArea = drawingControl;
        if (drawArea.layout.isShown()) {
            int colHeaderHeight = drawArea.sheetGrid.columnHeader.getHeight();
            int rowHeaderWidth = drawArea.sheetGrid.rowHeader.getWidth();
            drawArea.layout.setDrawingPosition(colHeaderHeight, rowHeaderWidth);

            float scale = drawArea.sheetGrid.cellGrid.getZoomScale();
            float delta = scale / drawArea.zoom;
            drawArea.zoom = scale;
            drawArea.offsetX = Math.round(drawArea.offsetX * delta);
            drawArea.offsetY = Math.round(drawArea.offsetY * delta);

            int baseX = drawArea.sheetGrid.cellGrid.getScrollX();
            int baseY = drawArea.sheetGrid.cellGrid.getScrollY();
            int newY = drawArea.offsetY - baseY;
            int newX = drawArea.offsetX - baseX;
            int newH = Math.round(drawArea.drawing.bounds.height() * delta);
            int newW = Math.round(delta * drawArea.drawing.bounds.width());
             drawArea.refreshLayout();
             drawArea.layout.setDrawingBounds(newY, newX, newH, newW);
             drawArea.layout.invalidate();
             drawArea.drawing.setBounds(newY, newX, newH, newW);
         }
         refreshInlineLayout();
    }

    /**
     * Callback for when a toolbar is dismissed.
     */
    @Override
    public final void onDismiss() {
        floatingToolbar.hide();
        if (popupHolder != null) {
            popupHolder.dismiss();
        }
        
        if (formulaMode) {
            quicksheet.closeFormulaBuilder();
        }
    }

    /**
     * Refreshes the selection and keeps an edited drawing in view.
     */
    @Override
    public final void onStateRefresh() {
        activeSelection.refreshSelection();
        
        if (drawingControl.isEditing()) {
            int newX = drawingControl.offsetX;
            int newY = drawingControl.offsetY;
            int baseX = cellGrid.getScrollX() + 50;
            int baseY = cellGrid.getScrollY() + 50;
            int offsetX = newX - baseX;
            int offsetY = newY - baseY;
            cellGrid.scrollBy(offsetX, offsetY);
        }
    }

    /**
     * An open toolbox gets each key-down first and may consume it. With the feature flag on, Back
     * first hides a visible floating toolbar, then stops drawing editing, and every other key goes
     * to the grid. With the flag off, only arrow keys reach the grid and all other keys are left
     * unhandled. Only key-down is checked for Back, so the matching key-up goes to the grid.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && quicksheet.getToolbox() != null) {
            if (quicksheet.getToolbox().onKeyDown(keyCode, event)){
                return true;
            }
        }
        if (FeatureFlags.INSTANCE.isEnabled()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_BACK
                    && floatingToolbar.getVisibility() == View.VISIBLE) {
                floatingToolbar.hide();
                refreshGrid();
            } else if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_BACK && drawingControl.isEditing()) {
                drawingControl.stopEditing();
            } else {
                handled = cellGrid.onKey(view, keyCode, event);
            }
        } else {
            handled = QSCellGridControl.isArrowKey(keyCode) ? cellGrid.onKey(view, keyCode, event) : false;
        }
        return handled;
    }

    /**
     * Returns true whenever the sheet is idle and no editor, pen mode or formula picking is
     * active, even when no menu appears. In any other case it returns false, so the long click is
     * not consumed.
     */
    @Override
    public boolean onLongClick(final View view) {
        boolean result = false;
        if (!quicksheet.isBusy()
                && !quicksheet.isFullScreenMode()
                && !inlineControl.inlineEditor.isShown()
                && (cellGrid.formulaBar == null || !cellGrid.formulaBar
                        .isEditing()) && !PenModeHelper.isPenMode()
                && !formulaMode) {
            // On devices flagged for one-finger zoom, a long press neither sets the long-press
            // state nor opens a menu, though it is still consumed.
            if (!DeviceFlags.hasOneFingerZoom) {
                longPressing = true;
                // Do not show popup menu if the press is on a header or moved
                if (!isInsideRowHeaderArea(downX, downY) && !columnHeader.isResizing()
                        && !isBelowColumnHeader(downX, downY)
                        && !rowHeader.isResizing()
                        && (maxDeltaX < 10) && (maxDeltaY < 10)) {

                    // ignore long clicks fired during multi-touch gestures
                    boolean shouldCreateContextMenu = false;
                    // A press is single-touch only when both the grid's last down event and, if
                    // present, the activity's touch tracker saw fewer than 2 pointers.
                    MotionEvent event = cellGrid.getLastDownEvent();
                    boolean singleTouch;
                    if (event != null && event.getPointerCount() >= 2) {
                        singleTouch = false;
                    } else {
                        singleTouch = true;
                    }

                    if (quicksheet.touchTracker != null) {
                        MotionEvent savedEvent = quicksheet.touchTracker
                                .getLastEvent();
                        if (singleTouch && (savedEvent == null
                                || savedEvent.getPointerCount() < 2)) {
                            shouldCreateContextMenu = true;
                        }
                    } else {
                        shouldCreateContextMenu = singleTouch;
                    }

                    // update actual selection
                    if (shouldCreateContextMenu && event != null && !isGridMissing()
                            && document.dragMode == 0) {
                        int row = document.getRowAt((int) (event
                                .getY() + this.cellGrid.getScrollY()));
                        int col = document.getColumnAt((int) (event
                                .getX() + this.cellGrid.getScrollX()));

                        document.moveSelectionTo(row, col);
                    }

                    // The dialog is built for every qualifying press but shown only for a single
                    // touch. It is shown either when the feature check is on or when its menu
                    // items for the document pass shouldShow.
                    ContextMenuDialog dialog = new ContextMenuDialog(
                            quicksheet, document, this);

                    if (shouldCreateContextMenu) {
                        if (FeatureCheck.isEnabled()
                                || ContextMenuDialog
                                        .shouldShow(
                                                this,
                                                ContextMenuDialog
                                                        .getMenuItems(document))) {
                            dialog.dialog.show();
                        }
                    }
                }
            } 
            result = true;
        }
        return result;
    }

    @Override
    public void onSelectionChanged(CellRange selection) {
    }

    @Override
    public void onSelectionModeChanged(int newMode) {
    }

    @Override
    public boolean onTouch(View hostView, MotionEvent event) {
        // Marks the editor text dirty unless it is a formula, before the touch is dispatched.
        if (inlineControl.inlineEditor.isShown()) {
            if (new FormulaHelper(quicksheet).isFormula(inlineControl.getText())) {
                inlineControl.textDirty = false;
            } else {
                inlineControl.textDirty = true;
            }
        }
        // touches within 500 ms of the last edit are ignored (timed on the clock of touch events)
        if (android.os.SystemClock.uptimeMillis() - inlineControl.lastShowTime >= 500L) {
            float x = event.getX();
            float y = event.getY();

            // Each new press resets the drift, so onLongClick judges only the current gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                maxDeltaY = 0;
                maxDeltaX = 0;
            }

            if (maxDeltaX < Math.abs(x - downX)) {
                maxDeltaX = Math.abs(x - downX);
            }

            if (maxDeltaY < Math.abs(y - downY)) {
                maxDeltaY = Math.abs(y - downY);
            }

            // A header that is resizing keeps receiving touches after the finger leaves its strip.
            // While find and replace is active and its panel is not shrinking, the touch is
            // dropped so that it only dismisses the panel. The event is shifted into header
            // coordinates, and the second argument marks that the inline editor is shown.
            if (isInsideRowHeaderArea(x, y) || columnHeader.isResizing()) {
                boolean panelShrinking = ((ReplacePanel) quicksheet
                        .findViewById(ResourceHelper.getViewId("replacePanel")))
                        .isShrinking();
                boolean shouldJustDismissPanel = quicksheet.getFindReplaceControl().isActive() && !panelShrinking;
                if (!shouldJustDismissPanel) {
                    event.offsetLocation(-rowHeader.getWidth(), 0);
                    if (!inlineControl.inlineEditor.isShown())
                        columnHeader.handleTouch(event);
                    else
                        columnHeader.handleTouch(event, true);
                }
            } else if (isBelowColumnHeader(x, y)
                    || rowHeader.isResizing()) {
                // Same routing for the row header strip, shifted up by the column header's height.
                event.offsetLocation(0, -columnHeader.getHeight());
                if (!inlineControl.inlineEditor.isShown())
                    rowHeader.handleTouch(event);
                else
                    rowHeader.handleTouch(event, true);
            } else {
                // The detector sees view coordinates, before the shift below. A consumed double
                // tap returns at once and skips the grid, the selection and the release handling.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                event.offsetLocation(-rowHeader.getWidth(), -columnHeader
                                .getHeight());

                // while a formula picks cells the formula bar keeps the focus (losing it ends the formula)
                if (!formulaMode) {
                    sheetView.requestFocusFromTouch();
                }

                // A press that starts on a screen edge, like a grid that is not ready, is handed
                // back unhandled.
                boolean touchFromEdge = ((event.getAction() == MotionEvent.ACTION_DOWN) &&
                        (event.getEdgeFlags() != 0));
                if (isGridUnavailable() || touchFromEdge) {
                    return false;
                }

                if (quicksheet.isFullScreenMode()) {
                    return sheetView.onTouchEvent(event);
                }

                // A press cancels any pending message 11 and, on devices that zoom at the start of
                // panning, sends a new one, then records the start point. A release ends that zoom
                // or, on other devices, counts as a tap when the finger did not move. A move
                // farther than 10 pixels on either axis marks the gesture as moved: from 100,100
                // to 105,112 the larger delta is 12.
                ZoomController zoomController = this.zoomController;
                float x1 = event.getX();
                float y1 = event.getY();
                zoomController.onTouchEvent(event);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    zoomController.handler.removeMessages(11);
                    if (DeviceFlags.hasZoomAtStartOfPanning) {
                        Message m = new Message();
                        m.what = 11;
                        zoomController.handler.sendMessage(m);
                    }
                    zoomController.moved = false;
                    zoomController.startX = x1;
                    zoomController.startY = y1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (DeviceFlags.hasZoomAtStartOfPanning) {
                        zoomController.endZoom();
                    } else {
                        if (!zoomController.moved) {
                            zoomController.onTap();
                        }
                    }
                    zoomController.moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // a move of more than 10 pixels counts as panning
                    int maxDelta = Math.max(
									(int) Math.abs(zoomController.startX - x1),
									(int) Math.abs(zoomController.startY - y1));
                    if (maxDelta > 10) {
                        zoomController.moved = true;
                    }
                    break;
                default:
                    break;
                }
                // With the editor hidden, the active selection gets the touch when it falls on a
                // handle or inside the selection, in sheet coordinates, or when a drag is already
                // running. A press also hides a shown selection toolbar.
                if (!inlineControl.inlineEditor.isShown()) {
                    float gridX = event.getX() + cellGrid.getScrollX();
                    float gridY = event.getY() + cellGrid.getScrollY();

                    boolean ok = activeSelection.isOverAnyHandle(gridX, gridY)
                            || activeSelection.getSelectionRect().contains((int) gridX,
									(int) gridY);
                    if (ok || activeSelection.isDragging()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN
                                && selectionToolbar.view.isShown()) {
                            selectionToolbar.hide(false);
                        }
                        activeSelection.onTouchEvent(event);
                    }
                }

                // The grid gets every press and every other event except while the selection is
                // being dragged, so a handle drag does not also scroll or select.
                boolean passToGrid = (activeSelection.isDragging() && event
                        .getAction() != MotionEvent.ACTION_DOWN) ? false : true;
                if (passToGrid) {
                    cellGrid.handleTouch(event);
                }
            }

            // The selection toolbar is hidden for the length of a move and remembered, so the
            // release below can show it again.
            if (event.getAction() == MotionEvent.ACTION_MOVE
                    && selectionToolbar.view.isShown()) {
				selectionToolbar.hide(true);
				toolbarDeferred = true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The toolbar comes back only if the selection still overlaps the visible area and
                // no drag is active.
                if (toolbarDeferred) {
                    final int xOffset = activeSelection.getScrollX();
                    final int yOffset = activeSelection.getScrollY();

                    final Rect selectionRect = activeSelection.getSelectionRect();
                    selectionRect.offset(-xOffset, -yOffset);
                    final Rect curRect = new Rect(0, 0, cellGrid.getVisibleWidth(),
                            cellGrid.getVisibleHeight());

                    if (curRect.intersect(selectionRect) && !activeSelection.dragActive) {
                        selectionToolbar.show();
                    }
                    toolbarDeferred = false;
                }

                final int lastColumn = cellGrid.getActiveColumnCache();
                // The delayed tap is armed only when the active cell equals the grid's last column
                // and row, no scroll or long press is in progress, the sheet is not in formula
                // mode, no picture is selected and the inline editor is hidden.
                final int lastRow = cellGrid.getActiveRowCache();

                if (cellGrid.getActiveColumn() == lastColumn && cellGrid.getActiveRow() == lastRow
                        && cellGrid.scroller.isFinished() && !formulaMode && !longPressing
                        && !drawingControl.isEditing()
                        && !inlineControl.inlineEditor.isShown()) {
                    // Each release that qualifies replaces the earlier timer. The CellTapTask runs
                    // 500 ms later; its repeat period of Long.MAX_VALUE milliseconds means it
                    // never runs a second time in practice. A double tap or a new release within
                    // those 500 ms cancels it through cancelCellTap.
                    cancelCellTap();
                    idleTimer = new Timer();
                    idleTimer.schedule(new CellTapTask(this),
                                    500L, Long.MAX_VALUE);
                }
                // The long-press and double-tap flags last until each release, whether or not a
                // tap was armed.
                longPressing = false;
                tapHandled = false;
            }
        }
        boolean handled;
        // The touch is reported as consumed while the inline editor is shown (the editor is then
        // rebound to its cell and the grid is redrawn) and while a formula picks cells (the view
        // then does not take the formula bar's focus).
        if (inlineControl.inlineEditor.isShown()) {
            inlineControl.inlineEditor.setCell(inlineControl.getCell());
            refreshGrid();
            handled = true;
        } else {
            handled = formulaMode;
        }

        return handled;
    }

    public final void invalidateGrid() {
        cellGrid.sendInvalidateMessage();
    }

    /**
     * Does nothing in formula mode or when the selection's top row is below 3. Otherwise it
     * scrolls so the row above the top row lands at the top edge. With top row 10, the edge of row
     * 9 at 900 and scrollY 700, the grid scrolls by 200.
     */
    public final void scrollCursorIntoView() {
        if (!formulaMode) {
            int pos = document.selection.top;

            if ((pos - 2) > 0) {
                pos--;
                int height = this.cellGrid
                        .getRowEdge(pos)
                        - activeSelection.getScrollY();
                cellGrid.scrollBy(0, height);
                repositionEditor(true);
            }
        }
    }

    /**
     * Sends message 21 to the activity's handler.
     */
    public final void requestSheetUpdate() {
        Message message = new Message();
        message.what = 21;
        quicksheet.getHandler().sendMessage(message);
    }

    @Override
    public final void onRefresh() {
        cellGrid.refreshSheet();
    }

    @Override
    public final void onIdle() {
    }

    /**
     * Posts a SelectionUpdateTask to the grid's UI thread.
     */
    @Override
    public final void moveSelectionRight() {
        runOnGrid(new SelectionUpdateTask(this));
    }

    /**
     * Widens the editor over the following columns until its text fits.
     */
    public final void fitEditorToText() {
        repositionEditor(true);
    }

    /**
     * Sizes the editor to the active cell alone.
     */
    public final void resizeEditorToCell() {
        repositionEditor(false);
    }

    /**
     * Shows the editor with the active cell's styling spans but no text, then focuses it.
     */
    public final void showEmptyCellEditor() {
        CellData cell = cellGrid.getCellData(cellGrid.getActiveRow(),
                cellGrid.getActiveColumn(), document.getSheetId(), false);
        this.showCellEditor(cell, "", false);
        if (!inlineControl.inlineEditor.hasFocus())
            inlineControl.inlineEditor.requestFocus();
    }

    public final void showActiveCellEditor() {
        repositionEditorOnly(true, false);
    }

    public final void showActiveCellEditorAtEnd() {
        repositionEditorOnly(true, true);
    }

    /** What hosts the sheet's toolboxes; set by the activity. */
    public ToolboxHost toolboxHost;

    /** Set when the document may not be changed. */
    public boolean readOnly;

    /** Whether touches may select and move drawings. */
    public final boolean isTouchAllowed() {
        // Read-only documents and formula picking both block touches on drawings.
        return !readOnly && !formulaMode;
    }

    /** The editing mode: 5 while a formula picks cells, 4 while a cell is edited, else 0. */
    public final int getMode() {
        if (formulaMode) {
            return 5;
        }
        return inlineControl.inlineEditor.isShown() ? 4 : 0;
    }

    /** Leaves the editing mode: cell picking ends; a cell edit is committed and closed. */
    public final void exitMode() {
        // Leaving formula mode only ends the cell picking. A cell edit is first saved by the grid,
        // then the editor is closed and the grid takes back the keys.
        if (formulaMode) {
            setFormulaMode(false);
            return;
        }
        cellGrid.saveState();
        inlineControl.stopEditing();
        onEditConfirmed();
    }

    /** Whether this cell is the one edited in the inline editor (then a tap on it does not move the selection). */
    public final boolean isCellEditable(int row, int column) {
        // False in formula mode, so a tap during cell picking always moves the selection.
        return !formulaMode && inlineControl.inlineEditor.isShown() && row == cellGrid.getActiveRow()
                && column == cellGrid.getActiveColumn();
    }

    /** Drops the pending tap on the active cell (a double tap or an edit took its place). */
    final void cancelCellTap() {
        // Both cancel and purge on a java.util.Timer may be repeated, so calling this again after
        // a cancel, or before any timer exists, is harmless.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
        }
    }

    /** Commits the inline editor's text so far (when the sheet moves while a cell is edited). */
    public final void updateFormula() {
        // Saves only while a cell is being edited outside formula mode.
        if (!formulaMode && inlineControl.inlineEditor.isShown()) {
            cellGrid.saveState();
        }
    }

    /** Shows the active cell's text in the formula bar at once. */
    public final void refreshBarFromCell() {
        cellGrid.formulaBar.setText(cellGrid.getCellText());
    }

    /** Draws the sheet again. */
    public final void redraw() {
        if (sheetView != null) {
            // postInvalidate may be called from any thread; the view is drawn again on the UI
            // thread.
            sheetView.postInvalidate();
        }
    }

    /** Selects every cell of the sheet. */
    public final void selectAll() {
        // Switches the document to selection mode 2 and selects from the first cell to the last:
        // with 1000 rows and 26 columns the range runs from 0,0 to 999,25.
        document.setSelectionMode(2);
        document.setSelection(new CellRange(0, 0, document.getRowCount() - 1, document.getColumnCount() - 1,
                document.getSheetId()));
        redraw();
    }

    /** Draws the active cell again (it mirrors the editor). */
    public final void refreshActiveCell() {
        // Only the active cell's cached picture is rebuilt before the view is drawn again.
        cellGrid.refreshPictureAt(new CellPosition(cellGrid.getActiveRow(), cellGrid.getActiveColumn(),
                document.getSheetId()));
        redraw();
    }

    /** After an edit was closed: the grid takes the keys again. */
    public final void onEditFinished() {
        // Clears the pending state set by onEditStart, gives the keys back to the grid, then
        // updates the toolbar and redraws the grid.
        document.setPendingState(0);
        requestGridFocus();
        quicksheet.updateToolbar();
        refreshGrid();
    }

    /** After an edit was committed with Enter. */
    public final void onEditConfirmed() {
        onEditFinished();
    }

    /** Places the selection's handles and shows the active cell's text. */
    public final void updateSelection() {
        activeSelection.refreshSelection();
        refreshGrid();
    }

    /** The formula bar hands the edit to the inline editor. */
    public final void endEdit() {
        cellGrid.formulaBar.clearEditing();
    }

    /** An edit starts in the formula bar. */
    public final void onEditStart() {
        // Marks an edit as pending; commitEdit, onEditFinished and commitCell clear it again.
        document.setPendingState(1);
    }

    public final void updateEditState() {
        quicksheet.updateToolbar();
    }

    /** After Enter in the formula bar: the selection and the grid show the committed cell. */
    public final void commitCell() {
        // Clears the pending state before the selection and the grid are redrawn, so they show the
        // committed cell.
        document.setPendingState(0);
        updateSelection();
    }

    /** The smallest parts of a drawing the drawing editor needs: the selection handles' size. */
    public final unnamed.SelectionHandles getSheetMetrics() {
        // Returns the normal selection control's handles even while the fx control is active.
        return selectionControl.getSelectionHandles();
    }
}
