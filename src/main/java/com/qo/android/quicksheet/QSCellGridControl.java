/*
 * Drives the cell area of a spreadsheet view: it keeps the pixel scroll offset, maps pixels to
 * rows and columns through the sheet model, and works out which cells are on screen. It also turns
 * touch gestures into drags, flings and taps, and key events into shortcuts, arrow navigation,
 * deletes or typing into the inline editor. The scroll fields, the max-scroll bounds and the three
 * cell sets are shared by the touch, key and scroll paths. The picture cache is locked on gridLock
 * whenever it is used outside the constructor. The headers must be set before anything measures
 * the visible area, and updateScrollRange must run before scrolling, because the max-scroll bounds
 * stay 0 until it does.
 */
package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.actions.ActionsFactory;
import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;
import com.qo.android.quicksheet.selection.base.QSSelectionControl;
import com.qo.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import unnamed.CellData;
import unnamed.CellDataManager;
import unnamed.CellImage;
import unnamed.CellListener;
import unnamed.CellPictureCache;
import unnamed.CellPosition;
import unnamed.CellRange;
import unnamed.CellRef;
import unnamed.CellStyle;
import unnamed.CellUpdate;
import unnamed.ClipboardActions;
import unnamed.DeviceFlags;
import unnamed.FeatureCheck;
import unnamed.ItalicShortcutAction;
import unnamed.FormulaHelper;
import unnamed.FormulaValidator;
import unnamed.GridEventListener;
import unnamed.HeaderControl;
import unnamed.ImageChartItem;
import unnamed.SheetEditAction;
import unnamed.ActionHistory;
import unnamed.RangeHolder;
import unnamed.RecalculationTask;
import unnamed.BoldShortcutAction;
import unnamed.ScrollListener;
import unnamed.ToolbarProvider;
import unnamed.ScrollSource;
import unnamed.ScrollTask;
import unnamed.CellValueListener;
import unnamed.SelectionTracker;
import unnamed.SheetDocument;
import unnamed.UnderlineShortcutAction;
import unnamed.TouchSelectionEvent;
import unnamed.ActionDispatcher;
import unnamed.AppSettings;
import unnamed.CellPictureHolder;
import unnamed.ZoomListener;

public class QSCellGridControl implements ScrollSource, GridEventListener, ZoomListener, View.OnKeyListener, CellValueListener
{
  /**
   * Shared by every instance and handed out by getLock; startRecalculation holds it while it
   * replaces the static recalculation thread.
   */
  private static final Object lockObj = new Object();
  /**
   * Holds the thread made by the most recent startRecalculation call; each call creates a new one
   * and overwrites the field.
   */
  private static Thread recalculationThread;
  /**
   * Pixel offset of the view's top-left corner in sheet coordinates; scrollBy keeps it between 0
   * and maxScrollX, and the row and column position helpers turn it into a cell index.
   */
  private int scrollX;
  private int scrollY;
  /**
   * Bounds that updateVisibleCells compares with the bounds it has just computed; the three cell
   * sets are rebuilt only when the two differ.
   */
  private int prevFirstColumn = -1;
  private int prevFirstRow = -1;
  private int prevLastColumn = -1;
  private int prevLastRow = -1;
  /**
   * Visible range computed by the last updateVisibleCells call, from the scroll offset and the
   * visible width and height; arrow navigation logs these values.
   */
  private int firstColumn;
  private int firstRow;
  private int lastColumn;
  private int lastRow;
  /**
   * Obtained on the first touch event of a gesture and recycled and set to null on ACTION_UP, so
   * the velocity of one gesture never carries into the next.
   */
  private VelocityTracker velocityTracker;
  /**
   * Rendered cell pictures; every use outside the constructor is wrapped in synchronized
   * (gridLock). The field stays null when the grid is built without an activity.
   */
  private CellPictureCache pictureCache;
  /**
   * Created only when an activity is passed to the constructor; ACTION_DOWN stops its animation
   * and a fling on ACTION_UP starts one.
   */
  public Scroller scroller;
  /**
   * Upper bounds for scrollX and scrollY, set only by updateScrollRange; until it runs they are 0,
   * so scrollBy pins the offset at 0.
   */
  private int maxScrollX;
  private int maxScrollY;
  /**
   * Supplies the thickness that getVisibleWidth takes off the view width; must be set through
   * setColumnHeader before any scroll or visibility calculation.
   */
  private HeaderControl columnHeader;
  /**
   * Supplies the depth that getVisibleHeight takes off the view height; must be set through
   * setRowHeader before any scroll or visibility calculation.
   */
  private HeaderControl rowHeader;
  private OfficeActivity activity;
  private QSSheetGridControl sheetControl;
  /**
   * A copy made with MotionEvent.obtain, because the framework may reuse the event object it
   * passes in once the handler returns.
   */
  private MotionEvent lastDownEvent;
  /**
   * Finger position at which the last applied drag step was measured; a move is taken from here to
   * the new touch point.
   */
  private float lastTouchY;
  private float lastTouchX;
  /**
   * Cached active cell, written by setActiveColumnAt, handleKeyEvent and selectCell;
   * getActiveColumn and getActiveRow instead read the live selection.
   */
  private int activeColumn = 0;
  private int activeRow = 0;
  /**
   * Touch-down and touch-up points in view pixels; ACTION_UP compares them to tell a tap from a
   * drag.
   */
  private int downX;
  private int downY;
  private int upX;
  private int upY;
  
  /**
   * Runs the ScrollTask that animates a fling, every 100 ms; scheduling on it is done while
   * holding scrollLock, and setScrollTimerOf can replace it.
   */
  private Timer scrollTimer = new Timer();
  private final Object scrollLock = new Object();
  /**
   * Lock for every pictureCache call after construction, so image lookups do not interleave with
   * release, clear, zoom or update calls from other threads.
   */
  private final Object gridLock = new Object();
  private CellDataManager cellDataManager;
  private SheetDocument sheetModel;
  /**
   * Listeners called by the notifyListeners methods in the order they were added; addCellListener
   * skips one that is already present.
   */
  private ArrayList cellListeners = new ArrayList(0);
  /**
   * Plain cells fully drawn in their own box, in row-major scan order. Collections.synchronizedSet
   * makes single calls such as add, contains and clear atomic, but iterating still needs a lock on
   * the set.
   */
  private Set visibleCells = Collections.synchronizedSet(new LinkedHashSet());
  /**
   * Cells whose picture is wider than the cell, plus a cell to the left of the first visible
   * column whose picture reaches into view.
   */
  private Set pictureCells = Collections.synchronizedSet(new LinkedHashSet());
  /**
   * Anchor cell of each merged region met while scanning the visible area.
   */
  private Set mergedCells = Collections.synchronizedSet(new LinkedHashSet());
  /**
   * Told the new offset after every applied scroll; the single-axis scroll methods pass 0 for the
   * axis they do not move.
   */
  private LinkedList scrollListeners = new LinkedList();
  public QSBarControl formulaBar;
  private ActionHistory actionHistory;
  private Object zoomListener;
  private ToolbarProvider toolbarProvider;
  private QSInlineControl inlineControl;
  private QSDrawingEditorControl drawingControl;
  
  @Override
  public final int getScrollX()
  {
    return scrollX;
  }

  @Override
  public final int getScrollY()
  {
    return scrollY;
  }

  public final float getZoomScale()
  {
    return sheetModel.zoom.getScale();
  }

  public final int getVisibleWidth()
  {
    // Width of the cell area in pixels; used to clamp horizontal scrolling, in updateScrollRange
    // and as the right-hand limit of the visible-cell scan.
    return sheetControl.sheetView.getWidth() - columnHeader.getThickness();
  }

  public final int getVisibleHeight()
  {
    // Height of the cell area in pixels; used the same way for vertical scrolling and as the
    // bottom limit of the visible-cell scan.
    return sheetControl.sheetView.getHeight() - rowHeader.getDepth();
  }

  public final int getRowHeaderHeight()
  {
    return rowHeader.getContentHeight();
  }

  public final int getRowHeaderWidth()
  {
    return rowHeader.getContentWidth();
  }

  public final int getColumnHeaderHeight()
  {
    return columnHeader.getHeaderHeight();
  }

  public final int getColumnHeaderWidth()
  {
    return columnHeader.getHeaderWidth();
  }

  /**
   * Turns a sheet pixel offset into the index of the row that contains it; the pixel must already
   * include scrollY to match a point on screen.
   */
  public final int getRowPosition(int rowy)
  {
    return sheetModel.getRowAt(rowy);
  }

  public final int getColumnPosition(int columnx)
  {
    return sheetModel.getColumnAt(columnx);
  }

  /**
   * Top pixel offset of a row in sheet coordinates, so getRowEdge(r + 1) minus getRowEdge(r) is
   * the height of row r.
   */
  public final int getRowEdge(int row)
  {
    return sheetModel.getRowOffset(row);
  }

  /**
   * Left pixel offset of a column; the cell-rectangle and clamping code takes the next column's
   * edge as the right end.
   */
  public final int getColumnEdge(int columns)
  {
    return sheetModel.getColumnOffset(columns);
  }

  /**
   * Leftmost column of the merged region that covers the given cell.
   */
  public final int getMergeAnchorColumn(int row, int column)
  {
    return sheetModel.getMergeStartColumn(row, column);
  }

  public final int getMergeAnchorRow(int row, int column)
  {
    return sheetModel.getMergeStartRow(row, column);
  }

  public final int getCellEndColumn(int row, int column)
  {
    return sheetModel.getMergeEndColumn(row, column);
  }

  public final int getCellEndRow(int row, int column)
  {
    return sheetModel.getMergeEndRow(row, column);
  }

  public final int getMergedCellWidth(int row, int column)
  {
    return sheetModel.getMergeColumnSpan(row, column);
  }

  public final int getMergedCellHeight(int row, int column)
  {
    return sheetModel.getMergeRowSpan(row, column);
  }

  public final boolean isMergedCell(int rowPosition, int colPosition)
  {
    return sheetModel.isMergedAt(rowPosition, colPosition);
  }

  public final SheetDocument getSheetModel()
  {
    return sheetModel;
  }

  public final Set getMergedCells()
  {
    return mergedCells;
  }

  public final Set getPictureCells()
  {
    return pictureCells;
  }

  public final Set getVisibleCells()
  {
    return visibleCells;
  }

  public final CellData getCellAt(int rowPosition, int colPosition)
  {
    return sheetModel.getCellData(rowPosition, colPosition);
  }

  /**
   * Looks the cell up on the given sheet id rather than on the current sheet.
   */
  public final CellData getCellData(int rowPosition, int colPosition, int sheetId, boolean isDataOnly)
  {
    return sheetModel.getCellData(new CellPosition(rowPosition, colPosition, sheetId));
  }

  public final CellDataManager getDataManager()
  {
    return cellDataManager;
  }

  public final CellData getCellData(CellPosition cellPos)
  {
    return sheetModel.getCellData(cellPos);
  }

  /**
   * Lookup made under gridLock so it cannot interleave with a release, clear or update of the
   * cache from another thread.
   */
  public final CellImage getCellImage(CellPosition cellPos)
  {
    CellImage retval;
    synchronized (gridLock)
    {
      retval = pictureCache.getPicture(cellPos);
    }
    return retval;
  }

  public final boolean isSheetReady()
  {
    // True with no model or once the layout is clean; resetSelection sets layoutDirty, and onKey
    // then drops key events until something clears it.
    return sheetModel == null || !sheetModel.layoutDirty;
  }

  public final HashSet getHighlightedRanges()
  {
    // The calculation state's set of pending cells, returned as the set object itself.
    return sheetModel.getWorkbook().getCalcState().pendingCells;
  }

  public final List getSelectedRanges()
  {
    return sheetModel.getSelectedRanges();
  }

  public final MotionEvent getLastDownEvent()
  {
    return lastDownEvent;
  }

  @Override
  public final int getMaxScrollX()
  {
    return maxScrollX;
  }

  @Override
  public final int getMaxScrollY()
  {
    return maxScrollY;
  }

  public final OfficeActivity getActivity()
  {
    return activity;
  }

  public final QSSheetGridControl getSheetGridControl()
  {
    return sheetControl;
  }

  public final List getCellSelections()
  {
    return sheetModel.getCellSelectionList();
  }

  public final List getChartList()
  {
    return sheetModel.rangeHolder.getRanges();
  }

  public final int getActiveColumn()
  {
    // Reads the live selection's left column, or 0 when there is no model.
    return this.sheetModel != null ? this.sheetModel.selection.left : 0;
  }

  public final int getActiveRow()
  {
    return this.sheetModel != null ? this.sheetModel.selection.top : 0;
  }

  public final int getActiveColumnCache()
  {
    return activeColumn;
  }

  public final int getActiveRowCache()
  {
    return activeRow;
  }

  public final void setActiveColumnAt(int x)
  {
    // Takes a sheet pixel offset, not a column index, and stores the column that contains it.
    activeColumn = sheetModel.getColumnAt(x);
  }

  public final void setActiveRowAt(int y)
  {
    activeRow = sheetModel.getRowAt(y);
  }

  public final void setFormulaBar(QSBarControl formulaBar)
  {
    this.formulaBar = formulaBar;
  }

  /**
   * Without an activity, no data manager, picture cache or scroller is made; only the model and
   * the two controls are stored.
   */
  public QSCellGridControl(QSSheetGridControl sheetControl, OfficeActivity activity, SheetDocument sheetModel)
  {
    this.activity = activity;
    this.sheetControl = sheetControl;
    if (activity != null)
    {
      Context context = activity.getApplicationContext();
      cellDataManager = new CellDataManager();
      cellDataManager.setGridControl(this);
      // Reads sheetControl.sheetView, so the sheet control must not be null whenever an activity
      // is given.
      cellDataManager.setGridView(this.sheetControl.sheetView);
      pictureCache = new CellPictureCache();
      pictureCache.setZoomListener(this);
      pictureCache.setCellDataManager(cellDataManager);
      pictureCache.setEventListener(this);
      scroller = new Scroller(context);
    }
    this.sheetModel = sheetModel;
    // Guard needed because the cache exists only when an activity was supplied.
    if (pictureCache != null)
    {
      pictureCache.setSheetDocument(sheetModel);
    }
  }

  /**
   * Returns a scroll offset that shows the given column, capped at maxScroll. The first two rules
   * pull the column's left or right edge into view, but a column no wider than the view always
   * ends with its left edge at the view's left. Example: column 500..599, scrollX 0, width 300:
   * the right edge rule gives 299, then the fit rule sets 500. Only a column wider than the view
   * keeps the edge-based result. There is no lower bound.
   */
  private int clampColumnScroll(int columns, int scrollX, int maxScroll)
  {
    final int starting = sheetModel.getColumnOffset(columns);
    final int ending = sheetModel.getColumnOffset(columns + 1) - 1;
    final int width = getVisibleWidth();
    if (starting < scrollX)
      scrollX = starting;
    if (ending > scrollX + width)
      scrollX -= scrollX + width - ending;
    if (ending - starting <= width)
    {
      scrollX = starting;
    }
    return scrollX <= maxScroll ? scrollX : maxScroll;
  }

  /**
   * Row version of the column clamp; the same three rules apply to the top and bottom edges. When
   * the toolbox is open and the action bar is not static, its tab height is taken off the usable
   * height first, so a row is not left hidden behind the tabs.
   */
  private int clampRowScroll(int row, int scrollY, int maxScroll)
  {
    final int starting = sheetModel.getRowOffset(row);
    final int ending = sheetModel.getRowOffset(row + 1) - 1;
    int height = getVisibleHeight();

    QSBaseToolboxControl toolbox = null;
    if (sheetControl.toolboxHost != null)
    {
      toolbox = sheetControl.toolboxHost.getToolbox();
    }

    if (toolbox != null && toolbox.isOpen() && !DeviceFlags.hasStaticActionBar)
    {
      height -= toolbox.getTabHeight();
    }

    if (starting < scrollY)
      scrollY = starting;
    if (ending > scrollY + height)
      scrollY -= scrollY + height - ending;
    if (ending - starting <= height)
    {
      scrollY = starting;
    }
    return scrollY <= maxScroll ? scrollY : maxScroll;
  }

  @Override
  public final void setCellValue(int row, int column, String value)
  {
    // CellValueListener callback; it goes through the same action path as an edit made in the
    // grid.
    setCellContent(row, column, value);
  }

  /**
   * Does not write the model directly: it builds a content-change action holding the cell's
   * current raw value and the new content for the current sheet, then has ActionsFactory perform
   * it.
   */
  public final void setCellContent(int row, int column, String content)
  {
    CellData cd = sheetModel.getCellData(row, column);
    SheetEditAction action = ActionsFactory.getInstance().createCellContentChangeAction(
      new CellPosition(row, column, sheetModel.getSheetId()), cd.getRawValue(), content, sheetModel.getSheetId(),
      false);
    ActionsFactory.getInstance().performAction(action);
  }

  public final void endEditing()
  {
    sheetControl.getInlineControl().finishEdit();
  }

  /**
   * The argument is a row index, not pixels: the offset becomes whatever brings that row into
   * view. Listeners get 0 for x, and the visible cell sets are rebuilt afterwards.
   */
  public final void setVerticalScroll(int verticalScroll)
  {
    scrollY = clampRowScroll(verticalScroll, scrollY, maxScrollY);
    for (ScrollListener listener : (LinkedList<ScrollListener>) scrollListeners)
    {
      listener.onScrolled(0, scrollY);
    }
    updateVisibleCells();
  }

  public final void recalculateCell(int row, int column)
  {
    // Resets the workbook's calculation state, if there is one, before the new recalculation
    // thread starts.
    if (sheetModel.getWorkbook().getCalcState() != null)
    {
      sheetModel.getWorkbook().getCalcState().reset();
    }
    startRecalculation(new CellPosition(row, column, sheetModel.getSheetId()));
  }

  /**
   * Max scroll is the pixel size of the used area plus the rest of the sheet at default size,
   * minus the view. Example: 10 used columns give snapToCol 9; with totalColumns 20 there are 10
   * more columns. At default width 64 and zoom 1.5 each counts as 96 plus 1 px, and
   * columnOffset(10) is 1000. With an 800 px view, maxScrollX is 1000 + 960 + 10 - 800 = 1170.
   */
  public final void updateScrollRange()
  {
    int snapToCol = this.sheetModel.getColumnCount() > 0 ? this.sheetModel.getColumnCount() - 1 : 0;
    int snapToRow = this.sheetModel.getRowCount() > 0 ? this.sheetModel.getRowCount() - 1 : 0;
    int adjustedColCount = this.sheetModel.totalColumns - snapToCol - 1;
    int adjustedRowCount = this.sheetModel.totalRows - snapToRow - 1;
    // The cast to int comes before the multiplication, so the zoomed default width is truncated
    // once per column and not once for the total. A sheet smaller than the view gives a negative
    // bound, which scrollBy turns into 0.
    this.maxScrollX = this.sheetModel.getColumnOffset(snapToCol + 1) + (int) (this.sheetModel.getDefaultColumnWidth() * this.getZoomScale()) * adjustedColCount + adjustedColCount - this.getVisibleWidth();
    this.maxScrollY = this.sheetModel.getRowOffset(snapToRow + 1) + (int) (this.sheetModel.getDefaultRowHeight() * this.getZoomScale()) * adjustedRowCount + adjustedRowCount - this.getVisibleHeight();
  }

  /**
   * Handles one touch event. DOWN records the start point and stops any fling. MOVE scrolls by the
   * finger's change in position, locked to one axis when the motion is slow or steep. UP either
   * starts a fling or, for a short tap, selects a cell or begins editing a chart, then updates the
   * inline editor.
   */
  public final void handleTouch(MotionEvent event)
  {
    boolean isTap = false;
    int action = event.getAction();
    final float x = event.getX();
    final float y = event.getY();

    if (velocityTracker == null)
    {
      velocityTracker = VelocityTracker.obtain();
    }

    // Every event of the gesture is fed to the tracker, so the velocities read at MOVE and UP
    // cover the whole gesture so far.
    velocityTracker.addMovement(event);

    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
        lastDownEvent = MotionEvent.obtain(event);
        downX = (int) x;
        downY = (int) y;
        // A new touch stops a running fling, so the finger takes over from the animation.
        if (scroller != null && !scroller.isFinished())
        {
          scroller.abortAnimation();
        }
        lastTouchX = x;
        lastTouchY = y;
        break;

      case MotionEvent.ACTION_MOVE:
      {
        VelocityTracker vTracker = velocityTracker;
        // Units of 1000 give velocities in pixels per second, the same unit as ViewConfiguration's
        // minimum fling velocity.
        vTracker.computeCurrentVelocity(1000);
        final int xVelocity = (int) vTracker.getXVelocity();
        final int yVelocity = (int) vTracker.getYVelocity();

        // Example: velocities 300 x and 1000 y give an angle from the x helper of about 17
        // degrees, under 34, so x is held. The speed test comes first in each condition, so a zero
        // velocity never reaches the angle helper's 0/0.
        float newX = x;
        float newY = y;

        // keep the horizontal position for slow or mostly vertical movement
        if (Math.abs(xVelocity) < ViewConfiguration.getMinimumFlingVelocity() || computeAngleFromX(xVelocity, yVelocity) <= 34.0)
        {
          newX = lastTouchX;
        }

        vTracker = velocityTracker;
        vTracker.computeCurrentVelocity(1000);
        final int xVelocity2 = (int) vTracker.getXVelocity();
        final int yVelocity2 = (int) vTracker.getYVelocity();

        // keep the vertical position for slow or mostly horizontal movement
        if (Math.abs(yVelocity2) < ViewConfiguration.getMinimumFlingVelocity() || computeAngleFromY(xVelocity2, yVelocity2) <= 34.0)
        {
          newY = lastTouchY;
        }

        // lastTouch is updated only when the move below is applied, so movements of 4 px or
        // less are added up over later events.
        final int deltaX = (int) (lastTouchX - newX);
        final int deltaY = (int) (lastTouchY - newY);

        boolean shouldRedraw = false;
        // A step is applied only when one axis moved more than 4 px from the last applied point.
        shouldRedraw = shouldRedraw || (Math.abs(deltaX) > 4 || Math.abs(deltaY) > 4);
        if (shouldRedraw)
        {
          lastTouchX = newX;
          lastTouchY = newY;
          // The delta is old minus new: a finger moving from y 500 to 480 gives deltaY 20, so
          // scrollY grows and the content follows the finger upward.
          this.scrollBy(deltaX, deltaY);
          // While the inline editor is shown, the formula display is refreshed after each applied
          // drag step.
          if (sheetControl.getInlineControl().inlineEditor.isShown())
          {
            sheetControl.updateFormula();
          }
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      {
        upX = (int) x;
        upY = (int) y;

        VelocityTracker vTracker = velocityTracker;
        vTracker.computeCurrentVelocity(1000);
        final int xV = (int) vTracker.getXVelocity();
        final int yV = (int) vTracker.getYVelocity();

        // a fling starts when either axis is above the minimum fling velocity. A slower release
        // falls through to the tap test.
        if (Math.abs(xV) > ViewConfiguration.getMinimumFlingVelocity()
          || Math.abs(yV) > ViewConfiguration.getMinimumFlingVelocity())
        {
          // Signs are flipped because the scroller moves the offset opposite to the finger, as in
          // the drag case.
          int velX = -xV;
          int velY = -yV;

          // Axis locking as in MOVE; it cannot zero both axes, since zeroing x makes the y angle
          // 90 degrees unless y is also 0. A fling only starts when one axis has speed.
          if (computeAngleFromX(velX, velY) <= 34.0)
          {
            velX = 0;
          }

          if (computeAngleFromY(velX, velY) <= 34.0)
          {
            velY = 0;
          }

          // The scroller keeps the fling inside 0..maxScrollX and 0..maxScrollY; the timer task
          // scheduled next runs every 100 ms after a first 100 ms delay.
          scroller.fling(scrollX, scrollY, velX, velY, 0, maxScrollX, 0, maxScrollY);

          // creating animation
          synchronized (scrollLock)
          {
            scrollTimer.scheduleAtFixedRate(new ScrollTask(this), 100, 100);
          }
        }
        else
        {
          // A release that moved less than 10 px on both axes from the down point counts as a tap.
          isTap = isTap || Math.abs(downX - upX) < 10 && Math.abs(downY - upY) < 10;

          if (isTap)
          {
            // View coordinates plus the scroll offset give sheet pixels, which the model maps to
            // the tapped cell.
            final int rowByYPosition = sheetModel.getRowAt((int) (y + scrollY));
            final int colByXPosition = sheetModel.getColumnAt((int) (x + scrollX));

            if (this.isValidCell(rowByYPosition, colByXPosition))
            {
              if (sheetModel.hasChartAt(rowByYPosition, colByXPosition))
              {
                if (FeatureCheck.isEnabled())
                {
                  CellRef chart = null;

                  RangeHolder rangeHolder = sheetModel.rangeHolder;
                  final List ranges = rangeHolder.getRanges();

                  // The loop keeps overwriting chart, so the last visible, editable ImageChartItem
                  // whose range holds the tapped cell wins.
                  if (ranges != null && ranges.size() > 0)
                  {
                    for (CellRef ref : (List<CellRef>) ranges)
                    {
                      // if a cell contains a chart
                      if (ref == null || rowByYPosition < ref.getStartRow() || rowByYPosition > ref.getEndRow()
                        || colByXPosition < ref.getStartColumn() || colByXPosition > ref.getEndColumn()
                        || !(ref instanceof ImageChartItem) || ref.isHidden() || ref.isReadOnly())
                      {
                        continue;
                      }
                      chart = ref;
                    }
                  }

                  // The chart's hash code is the key into the view's picture registry; with no
                  // matching chart the key is 0. Without a holder or bounds the tap does nothing.
                  int key = chart != null ? chart.hashCode() : 0;
                  CellPictureHolder holder = (CellPictureHolder) sheetControl.sheetView.getRenderState().pictureRegistry.holders.get(key);
                  Rect area = holder != null ? holder.bounds : null;

                  if (area != null)
                  {
                    // working with touch selection
                    TouchSelectionEvent selectionEvent = new TouchSelectionEvent(1, key, area, sheetModel.getSheetId());

                    // Drawing editing starts only when the drawing control judges the area large
                    // enough and the sheet control allows touch.
                    if (sheetControl.drawingControl.isLargeEnough(selectionEvent) && sheetControl.isTouchAllowed())
                    {
                      sheetControl.drawingControl.startEditing(selectionEvent);
                    }
                  }
                }

              }
              else
              {
                // A tap on an ordinary cell selects it, with formula handling turned on.
                selectCell(rowByYPosition, colByXPosition, true);
              }
            }
          }
        }

        // Runs after every release, whether it was a tap, a fling or neither: the top-left visible
        // cell is recorded in the model unless it is the cell being edited.
        final int firstColumn = sheetModel.getColumnAt(scrollX);
        final int firstRow = sheetModel.getRowAt(scrollY);

        if (!sheetControl.isCellEditable(firstRow, firstColumn))
        {
          sheetModel.lastColumn = firstColumn;
          sheetModel.lastRow = firstRow;
        }

        // getMode is read again after exitMode, so the mode-5 test sees whatever mode exitMode
        // left. In any mode but 5, the grid is refreshed and the editor reloads the active cell's
        // text with the cursor shown.
        if (!sheetControl.drawingControl.isShowing() && sheetControl.getInlineControl().inlineEditor.isShown())
        {
          if (sheetControl.getMode() == 4 && isTap)
          {
            sheetControl.exitMode();
          }
          if (sheetControl.getMode() == 5)
          {
            if (isTap)
              sheetControl.exitMode();
          }
          else
          {
            refreshSheet();
            sheetControl.refreshInlineLayout();
            CellData cellData = getCellData(new CellPosition(getActiveRow(), getActiveColumn(), sheetModel
              .getSheetId()));
            sheetControl.getInlineControl().setInlineText(cellData.text);
            sheetControl.getInlineControl().inlineEditor.setCursorVisible(true);
            sheetControl.getInlineControl().inlineEditor.requestFocus();
            sheetControl.getInlineControl().inlineEditor.invalidate();
            sheetControl.redraw();
          }
        }

        // Only UP frees the tracker; a cancel falls to the default case, so the tracker stays and
        // is reused by the next gesture.
        if (velocityTracker != null)
        {
          velocityTracker.recycle();
          velocityTracker = null;
        }

        break;
      }
      default:
        break;
    }
  }

  /**
   * Degrees between the vector and the vertical axis, from 0 to 90: (0, 100) gives 0 and (100,
   * 100) gives 45. Squares are computed in int, and (0, 0) gives NaN.
   */
  private static double computeAngleFromX(int dx, int dy)
  {
    double hypotenuse = Math.sqrt(dx * dx + dy * dy);
    double angle = Math.asin(Math.abs(dx) / hypotenuse);
    angle = Math.toDegrees(angle);
    return angle;
  }

  /**
   * Degrees between the vector and the horizontal axis: (100, 0) gives 0 and (0, 100) gives 90.
   */
  private static double computeAngleFromY(int dx, int dy)
  {
    double hypotenuse = Math.sqrt(dx * dx + dy * dy);
    double angle = Math.asin(Math.abs(dy) / hypotenuse);
    angle = Math.toDegrees(angle);
    return angle;
  }

  /**
   * Writes view-relative cell bounds into the caller's Rect, so nothing is allocated. For a merged
   * cell the box is the whole merged region. Example: a region whose anchor is column 1 with a
   * span of 3 ends at the left edge of column 4.
   */
  public final void fillCellRect(Rect cellRect, int row, int col, boolean includeMergedArea)
  {
    int left;
    int top;
    int right;
    int bottom;
    if (includeMergedArea && isMergedCell(row, col))
    {
      // The anchor row is found first, and the anchor column is then looked up at that row.
      final int anchorRow = getMergeAnchorRow(row, col);
      final int anchorCol = getMergeAnchorColumn(anchorRow, col);
      left = getColumnEdge(anchorCol) - scrollX;
      top = getRowEdge(anchorRow) - scrollY;
      int width = getMergedCellWidth(anchorRow, anchorCol);
      right = getColumnEdge(anchorCol + width) - scrollX;
      int height = getMergedCellHeight(anchorRow, anchorCol);
      bottom = getRowEdge(anchorRow + height) - scrollY;
    }
    else
    {
      left = getColumnEdge(col) - scrollX;
      top = getRowEdge(row) - scrollY;
      right = getColumnEdge(col + 1) - scrollX;
      bottom = getRowEdge(row + 1) - scrollY;
    }
    cellRect.left = left;
    cellRect.top = top;
    cellRect.right = right;
    cellRect.bottom = bottom;
  }

  /**
   * Same arithmetic as fillCellRect, but it returns a new Rect on every call.
   */
  public final Rect getCellRect(int row, int col, boolean includeMergedArea)
  {
    int left;
    int top;
    int right;
    int bottom;
    if (includeMergedArea && isMergedCell(row, col))
    {
      final int anchorRow = getMergeAnchorRow(row, col);
      final int anchorCol = getMergeAnchorColumn(anchorRow, col);
      left = getColumnEdge(anchorCol) - scrollX;
      top = getRowEdge(anchorRow) - scrollY;
      int width = getMergedCellWidth(anchorRow, anchorCol);
      right = getColumnEdge(anchorCol + width) - scrollX;
      int height = getMergedCellHeight(anchorRow, anchorCol);
      bottom = getRowEdge(anchorRow + height) - scrollY;
    }
    else
    {
      left = getColumnEdge(col) - scrollX;
      top = getRowEdge(row) - scrollY;
      right = getColumnEdge(col + 1) - scrollX;
      bottom = getRowEdge(row + 1) - scrollY;
    }
    return new Rect(left, top, right, bottom);
  }

  public final boolean hasMergedCells()
  {
    return mergedCells.size() != 0;
  }

  /**
   * Moves the selection to the row below its top, skipping the rows of a merge that starts there.
   * Example: a top of 4 on a merge spanning 3 rows moves to row 7. Nothing happens when the top is
   * at MAX_ROW_INDEX.
   */
  public final void moveSelectionRight()
  {
    int rowspan = 1;
    int rowPosition = sheetModel.selection.top;
    int colPosition = sheetModel.selection.left;
    if (sheetModel.isMergeEnabled() && sheetModel.isMergedAt(rowPosition, colPosition))
    {
      rowspan = sheetModel.getMergeRowSpan(rowPosition, colPosition);
    }

    if (sheetModel.selection.top < CellRange.MAX_ROW_INDEX)
    {
      rowPosition = sheetModel.selection.top + rowspan;
      sheetModel.moveSelectionTo(rowPosition, sheetModel.selection.left);
    }
  }

  /**
   * Grows or shrinks a copy of the selection by moving one edge per axis. With a single row the
   * delta's sign picks the edge. Example: rows 3..3 with -1 moves the top and gives 2..3; a later
   * +1 sees a range, keeps the top as the moving edge and gives 3..3 again. Top and left stay at 0
   * or more; bottom and right are not bounded here.
   */
  private void moveCursorBy(int rowDelta, int columnDelta)
  {
    if (sheetModel != null)
    {
      final CellRange selection = new CellRange(sheetModel.selection);
      final int topRow = selection.top;
      final int leftColumn = selection.left;
      int rowEnd = selection.bottom;
      int columnEnd = selection.right;

      if (rowEnd == topRow)
      {
        selection.extendsRowEnd = rowDelta >= 0;
      }
      if (columnEnd == leftColumn)
      {
        selection.extendsColumnEnd = columnDelta >= 0;
      }

      if (selection.extendsRowEnd)
      {
        selection.setBottom(rowEnd + rowDelta);
      }
      else if (topRow + rowDelta >= 0)
      {
        selection.setTop(topRow + rowDelta);
      }

      if (selection.extendsColumnEnd)
      {
        selection.setRight(columnEnd + columnDelta);
      }
      else if (leftColumn + columnDelta >= 0)
      {
        selection.setLeft(leftColumn + columnDelta);
      }

      // selection modes: 0 single cell, 2 range, 3 whole rows, 4 whole columns
      final int selectionMode = sheetModel.selectionMode;

      // Single-cell and range modes both become range mode. Mode 4 is kept with the rows stretched
      // over the whole sheet, and any other mode is turned into mode 3 with the columns stretched
      // across the whole sheet.
      switch (selectionMode)
      {
        case 0:
        case 2:
          sheetModel.setSelectionMode(2);
          break;
        case 4:
          selection.setTop(0);
          selection.setBottom(CellRange.MAX_ROW_INDEX);
          sheetModel.setSelectionMode(4);
          break;
        default:
          selection.setLeft(0);
          selection.setRight(CellRange.MAX_COLUMN_INDEX);
          sheetModel.setSelectionMode(3);
      }

      // The edited copy is stored back as the selection and the sheet is redrawn.
      sheetModel.setSelection(selection);
      redrawSheet();
    }
  }

  /**
   * Posts message 77 to the activity's handler, but only when the activity is a Quicksheet. It
   * then runs a RecalculationTask with the cell's data on a new named thread, with no wait for it
   * to finish.
   */
  public final void startRecalculation(CellPosition position)
  {
    // The cell's data is read on the calling thread before the worker thread starts.
    CellData cellData = sheetModel.getCellData(position);
    Message message = new Message();
    message.what = 77;
    if (activity != null)
    {
      if (activity instanceof Quicksheet)
      {
        activity.getHandler().sendMessage(message);
      }

    }
    synchronized (lockObj)
    {
      recalculationThread = new Thread(new RecalculationTask(this, cellData));
    }

    recalculationThread.setName("Recalculation Thread");

    recalculationThread.start();
  }

  public final void resetSelectionMode()
  {
    sheetModel.resetSelectionState(0);
  }

  /**
   * Drops the cached pictures under the lock, then resets both headers; the headers must already
   * be set.
   */
  public final void resetLayout()
  {
    synchronized (gridLock)
    {
      pictureCache.release();
    }
    columnHeader.reset();
    rowHeader.reset();
  }

  public final void releasePictures()
  {
    synchronized (gridLock)
    {
      pictureCache.release();
    }
  }

  /**
   * Records the current visible size in the model and clears its cached cell, range and picture
   * lookups and the grid's pictures. It marks the layout dirty, which makes isSheetReady false
   * until something clears the flag.
   */
  public final void resetSelection()
  {
    sheetModel.viewWidth = this.getVisibleWidth();
    sheetModel.viewHeight = this.getVisibleHeight();

    sheetModel.cachedRow = -1;
    sheetModel.cachedColumn = -1;
    sheetModel.cachedCell = null;
    sheetModel.cachedRange = null;
    sheetModel.invalidate();
    sheetModel.cachedPictures.clear();
    this.clearPictures();
    sheetModel.layoutDirty = true;
  }

  public final void clearPictures()
  {
    if (pictureCache != null)
    {
      synchronized (gridLock)
      {
        pictureCache.clear();
      }
    }
  }

  @Override
  public final boolean isSelectedCell(CellPosition cellPosition)
  {
    // Counts only plain visible cells and merged anchors; cells listed in pictureCells and a null
    // position give false.
    return cellPosition != null && (visibleCells.contains(cellPosition) || mergedCells.contains(cellPosition));
  }

  public final void addCellListener(CellListener listener)
  {
    // A listener already present is not added again.
    if (cellListeners != null && !cellListeners.contains(listener))
    {
      cellListeners.add(listener);
    }
  }

  public final void updateFormulaBar()
  {
    if (formulaBar != null)
    {
      formulaBar.commitText(getCellText());
    }
  }

  /**
   * Text of the selection's top-left cell, or an empty string without a model.
   */
  public final String getCellText()
  {
    String cellText = "";
    if (sheetModel != null)
    {
      int row = sheetModel.selection.top;
      int col = sheetModel.selection.left;
      cellText = sheetModel.getCellText(row, col);
    }
    return cellText;
  }

  /**
   * Changes the passed range in place and returns it: right and bottom are capped at the last used
   * column and row, while left and top are not touched. With no used rows or columns the cap is
   * -1.
   */
  public final CellRange clampRange(CellRange range)
  {
    int rows = sheetModel.getRowCount() - 1;
    int cols = sheetModel.getColumnCount() - 1;
    if (range.right > cols)
    {
      range.setRight(cols);
    }
    if (range.bottom > rows)
    {
      range.setBottom(rows);
    }
    return range;
  }

  public final void redrawSheet()
  {
    if (sheetControl != null)
    {
      sheetControl.redraw();
    }
  }

  public final void refreshSheet()
  {
    if (sheetControl != null)
    {
      sheetControl.refreshGrid();
    }
  }

  /**
   * Stops a scan when the pixel offset reaches the view limit or the index passes the last used
   * index. Example: a row top of 810 with a 800 px view stops, as does row 51 when the last row is
   * 50.
   */
  private static boolean isBeyondLimit(int beyond, int limit, int spanIndex, int spanLimit)
  {
    return (beyond >= limit || spanIndex > spanLimit);
  }

  public final boolean isValidCell(int row, int column)
  {
    return sheetModel.isInBounds(row, column);
  }

  /**
   * Rebuilds the three cell sets by scanning rows down from the first visible row, and within each
   * row columns right from the first visible column. Each cell goes into exactly one set or, when
   * hidden, into none. For the first column of each row, a picture spilling in from the left is
   * also checked.
   */
  public final void updateVisibleCells()
  {

    int w = getVisibleWidth();
    int h = getVisibleHeight();

    firstColumn = getColumnPosition(scrollX);
    firstRow = getRowPosition(scrollY);

    int first_column = firstColumn;
    int first_row = firstRow;

    lastColumn = getColumnPosition(scrollX + w);
    lastRow = getRowPosition(scrollY + h);

    int last_column = lastColumn;
    int last_row = lastRow;

    // The sets are rebuilt only when one of the four visible bounds differs from the values held
    // in the prev fields.
    if (first_column != prevFirstColumn || first_row != prevFirstRow || last_column != prevLastColumn || last_row != prevLastRow)
    {
      // Read once before the scan so every cell of the pass is judged with the same merge setting.
      final boolean mergeEnabled = sheetModel.isMergeEnabled();

      // All three sets are emptied before the scan fills them again.
      visibleCells.clear();
      pictureCells.clear();
      mergedCells.clear();
      final int maxColumn = sheetModel.getColumnCount() - 1;
      final int maxRow = sheetModel.getRowCount() - 1;

      int ey = 0;
      int ex;

      // The only exit is the row limit test; the inner loop ends each row by moving first_row on.
      while (true)
      {
        // row top in pixels
        ey = getRowEdge(first_row) - scrollY;
        // ey is relative to the view top, so a row starting at or past the view's height, or past
        // the last used row, ends the scan.
        if (isBeyondLimit(ey, h, first_row, maxRow))
          break;

        // No bound in the loop header: the column test below ends each row, and it is also the
        // only place that increments first_row.
        for (ex = first_column; ; ex++)
        {
          if (ex == first_column)
          {
            // current cell left in pixels
            final int ex1 = getColumnEdge(ex) - scrollX;

            // look to the left for a picture that overflows into the first visible column
            int closeRightCol = -1;
            int move = -1;
            int i = first_column - 1;
            int count = 0;
            // count reaches 10 on the tenth pass, so at most the 9 columns left of the first
            // visible one are checked. The nearest column with a non-empty picture ends the
            // search, whether or not it overlaps.
            while (i >= 0)
            {
              count++;
              if (count == 10)
                break;
              CellPosition tmpPos = new CellPosition(first_row, i, sheetModel.getSheetId());
              CellImage tmpImage = getCellImage(tmpPos);
              if (tmpImage == null || tmpImage.getPicture() == null || tmpImage.getPicture().getWidth() == 0)
              {
                i--;
                continue;
              }

              // current cell left in pixels
              final int tmpLeft = getColumnEdge(i) - scrollX;

              // Example: the column's left edge is -150 in view pixels and the picture is 200
              // wide, so its right edge is 50. With the first visible column starting at -20 the
              // picture overlaps and the cell joins pictureCells.
              int tmpImageRight = tmpLeft + tmpImage.getPicture().getWidth();
              if (tmpImageRight > ex1)
              {
                closeRightCol = i;
                move = 1;
              }

              break;
            }

            // Both values are set together when an overlap is found; otherwise neither changes
            // from -1 and nothing is added.
            if (move != -1 && closeRightCol != -1)
            {
              CellPosition fromLeft = new CellPosition(first_row, closeRightCol, sheetModel.getSheetId());
              pictureCells.add(fromLeft);
            }
          }

          int leftRight = getColumnEdge(ex) - scrollX;

          // Runs after the left-neighbour check, so that check is made even for a row whose first
          // column is already past the limit.
          if (isBeyondLimit(leftRight, w, ex, maxColumn))
          {
            first_row++;
            break;
          }

          final int sheetId = sheetModel.getSheetId();

          CellPosition cellPosition = new CellPosition(first_row, ex, sheetId);

          // A row or column counts as hidden when it is in the sheet's hidden list or has zero
          // size.
          boolean isHidden = sheetModel.getHiddenRows(sheetId).contains(Integer.valueOf(first_row))
                             || sheetModel.getHiddenColumns(sheetId).contains(Integer.valueOf(ex))
                             || sheetModel.getRowHeight(first_row) == 0 || sheetModel.getColumnWidth(ex) == 0;
          // skip the cell if its row or column is hidden
          if (isHidden)
          {
            // continue goes straight to ex++, so a hidden column is skipped and the scan still
            // moves on to the next one.
            continue;
          }
          else if (mergeEnabled && isMergedCell(first_row, ex))
          {
            // Each covered cell adds its merge's anchor, so a region partly scrolled off still
            // lists its anchor even when the anchor itself is off screen.
            mergedCells.add(new CellPosition(getMergeAnchorRow(first_row, ex), getMergeAnchorColumn(first_row, ex),
              sheetModel.getSheetId()));
          }
          else
          {
            // Cell width one pixel short of the edge difference: edges 100 and 164 give 63, so a
            // picture 70 wide puts the cell in pictureCells.
            int cellWidth = getColumnEdge(ex + 1) - getColumnEdge(ex) - 1;
            CellImage image = getCellImage(cellPosition);
            Picture picture = image != null ? image.getPicture() : null;
            int imageWidth = picture != null ? picture.getWidth() : 0;

            boolean drawnByImage = imageWidth > cellWidth;

            if (drawnByImage)
            {
              pictureCells.add(cellPosition);
            }
            else
            {
              visibleCells.add(cellPosition);
            }
          }
        }

      }

    }
  }

  @Override
  public boolean onKey(View v, final int keyCode, KeyEvent event)
  {
    // Any key except the four arrows makes the grid refresh first, before the key is dispatched.
    if (!isArrowKey(keyCode))
    {
      refreshSheet();
    }

    // While the layout is dirty the key is not handled, and returning false lets the event go on
    // to other handlers.
    return isSheetReady() ? handleKeyEvent(v, keyCode, event.getAction(), event) : false;
  }

  /**
   * Takes a column index: the offset becomes whatever brings that column into view. Listeners get
   * 0 for y, and the visible sets are rebuilt.
   */
  public final void scrollHorizontal(int horizontalScroll)
  {
    scrollX = clampColumnScroll(horizontalScroll, scrollX, maxScrollX);
    for (ScrollListener listener : (LinkedList<ScrollListener>) scrollListeners)
    {
      listener.onScrolled(scrollX, 0);
    }
    updateVisibleCells();
  }

  /**
   * Brings the given cell into view on both axes, tells the listeners and rebuilds the visible
   * sets; arrow navigation calls it after moving the selection.
   */
  public final void scrollTo(int row, int column)
  {
    scrollX = clampColumnScroll(column, scrollX, maxScrollX);
    scrollY = clampRowScroll(row, scrollY, maxScrollY);
    for (ScrollListener listener : (LinkedList<ScrollListener>) scrollListeners)
    {
      listener.onScrolled(scrollX, scrollY);
    }
    updateVisibleCells();
  }

  /**
   * Clamps to the upper bound first and then to 0, so a negative bound ends at 0. Only moves of
   * more than 1 px tell the listeners and redraw. Unlike scrollTo, this does not rebuild the
   * visible cell sets.
   */
  public final void scrollBy(int deltaX, int deltaY)
  {
    scrollX += deltaX;
    scrollY += deltaY;
    if (scrollX > maxScrollX)
    {
      scrollX = maxScrollX;
    }
    if (scrollY > maxScrollY)
    {
      scrollY = maxScrollY;
    }
    if (scrollX < 0)
    {
      scrollX = 0;
    }
    if (scrollY < 0)
    {
      scrollY = 0;
    }
    if (Math.abs(deltaX) > 1 || Math.abs(deltaY) > 1)
    {
      for (ScrollListener listener : (LinkedList<ScrollListener>) scrollListeners)
      {
        listener.onScrolled(scrollX, scrollY);
      }

      redrawSheet();
    }
  }

  /**
   * Scrolls by the given amount, then updates the formula display and redraws even when scrollBy
   * skipped its own redraw for a tiny move.
   */
  public final void scrollByAndRefresh(int deltaX, int deltaY)
  {
    this.scrollBy(deltaX, deltaY);
    sheetControl.updateFormula();
    redrawSheet();
  }

  /**
   * Two phases. While the inline editor exists and is hidden, a shown drawing stops editing on
   * most keys; otherwise Ctrl shortcuts run here. Anything not consumed goes to navigation: arrows
   * move or extend the selection, Tab and Enter act on the cell, Delete clears cells, and printing
   * keys start inline editing. Returns true when the key was consumed.
   */
  public final boolean handleKeyEvent(View v, final int keyCode, int action, KeyEvent event)
  {
    boolean handled;

    if (sheetControl.getInlineControl().inlineEditor != null
        && sheetControl.getInlineControl().inlineEditor.getVisibility() != View.VISIBLE)
    {
      // Delete, Menu, the Ctrl keys, Z and Y leave the drawing being edited; any other key,
      // including other Ctrl shortcuts, ends drawing editing and is consumed.
      if (sheetControl.drawingControl != null && sheetControl.drawingControl.isShowing()
          && event.getKeyCode() != KeyEvent.KEYCODE_DEL && event.getKeyCode() != KeyEvent.KEYCODE_FORWARD_DEL
          && event.getKeyCode() != KeyEvent.KEYCODE_MENU && event.getKeyCode() != KeyEvent.KEYCODE_CTRL_LEFT
          && event.getKeyCode() != KeyEvent.KEYCODE_CTRL_RIGHT && event.getKeyCode() != KeyEvent.KEYCODE_Z
          && event.getKeyCode() != KeyEvent.KEYCODE_Y)
      {
        sheetControl.drawingControl.stopEditing();
        handled = true;
      }
      else
      {
        boolean shortcutHandled = false;
        // The dispatcher is built from the toolbox host, and its activity field is used below to
        // run menu commands.
        ActionDispatcher dispatch = new ActionDispatcher(sheetControl.toolboxHost);

        // keyboard shortcuts with the Ctrl key held down
        if (event != null && (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0)
        {
          final boolean isShiftPressed = event.isShiftPressed();

          switch (event.getKeyCode())
          {
            case KeyEvent.KEYCODE_Y:
            {
              // The command runs on key down only, but up events are also counted as handled, so
              // the release never reaches navigation.
              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                final int id = ResourceHelper.getMenuItemId("menu_quicksheet_redo");
                dispatch.activity.handleExtendedOptionsItemSelected(id);
                dispatch.activity.getSheetController().redraw();
              }
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_Z:
            {
              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                final int id = ResourceHelper.getMenuItemId("menu_quicksheet_undo");
                dispatch.activity.handleExtendedOptionsItemSelected(id);
                dispatch.activity.getSheetController().redraw();
              }
              shortcutHandled = true;
              break;
            }
            // prepare runs for both down and up of A, while selectAll runs only on down.
            case KeyEvent.KEYCODE_A:
            {
              dispatch.prepare();

              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                dispatch.activity.getSheetController().selectAll();
              }
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_C:
            {
              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                dispatch.prepare();
                SheetDocument sheet = dispatch.activity.getSheetController().getDocument();
                new ClipboardActions(dispatch.activity);
                ClipboardActions.copy(sheet, sheet.selection);
              }
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_X:
            {
              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                dispatch.prepare();
                SheetDocument sheet = dispatch.activity.getSheetController().getDocument();
                ClipboardActions clipboard = new ClipboardActions(dispatch.activity);
                clipboard.cut(sheet, sheet.selection);
              }
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_P:
            {
              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                dispatch.activity.printSheet();
              }
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_V:
            {
              // Paste needs both copy and paste enabled in the settings; when either is off the
              // key is still consumed and nothing is pasted.
              if (AppSettings.getInstance().isCopyEnabled() && AppSettings.getInstance().isPasteEnabled())
              {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                  dispatch.prepare();
                  SheetDocument sheet = dispatch.activity.getSheetController().getDocument();
                  ClipboardActions clipboard = new ClipboardActions(dispatch.activity);
                  clipboard.paste(sheet.selection);
                }
              }
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_S:
            {
              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                int menuItem = ResourceHelper.getMenuItemId("menu_quicksheet_save");
                // Shift turns Ctrl+S into the save-as command.
                if (isShiftPressed)
                {
                  menuItem = ResourceHelper.getMenuItemId("menu_quicksheet_save_as");
                }
                dispatch.activity.handleExtendedOptionsItemSelected(menuItem);
              }
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_B:
            {
              // Bold, italic and underline pass the whole event to the dispatcher, which gets both
              // down and up.
              dispatch.dispatchKey(event, new BoldShortcutAction(dispatch));
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_I:
            {
              dispatch.dispatchKey(event, new ItalicShortcutAction(dispatch));
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_U:
            {
              dispatch.dispatchKey(event, new UnderlineShortcutAction(dispatch));
              shortcutHandled = true;
              break;
            }
            case KeyEvent.KEYCODE_F:
            {
              if (event.getAction() == KeyEvent.ACTION_DOWN)
              {
                dispatch.prepare();
                int menuItem = ResourceHelper.getMenuItemId("menu_quicksheet_find");
                dispatch.activity.handleExtendedOptionsItemSelected(menuItem);
              }
              shortcutHandled = true;
              break;
            }
            default:
              break;
          }
        }

        handled = shortcutHandled;
      }
    }
    else
    {
      // A visible inline editor, or none at all, skips the shortcut phase, so such keys go
      // straight to navigation and typing.
      handled = false;
    }

    if (handled)
    {
      return true;
    }

    // Navigation limits are the last used row and column, not the sheet's maximum size.
    final int lastCol = sheetModel.getColumnCount() - 1;
    final int lastRow = sheetModel.getRowCount() - 1;
    final int selectionMode = sheetModel.selectionMode;
    final CellRange selection = sheetModel.selection;

    int column;
    int row;

    // In mode 4 the anchor is row 0 of the left column; in mode 3 it is column 0 of the top row.
    // In any other mode it is the top-left cell.
    if (selectionMode == 4)
    {
      column = selection.left;
      row = 0;
    }
    else if (selectionMode == 3)
    {
      column = 0;
      row = selection.top;
    }
    else if (selectionMode == 2)
    {
      column = selection.left;
      row = selection.top;
    }
    else
    {
      column = sheetModel.selection.left;
      row = sheetModel.selection.top;
    }

    // The cached active cell is updated before any key-specific work.
    this.activeColumn = column;
    this.activeRow = row;

    int targetRow = row;
    int targetColumn = column;

    // The label lets the arrow cases leave both switches and go straight to the bounds check,
    // skipping the typing branch; a plain break leaves only the inner switch and reaches that
    // branch.
    actionSwitch:
    switch (action)
    {
      case KeyEvent.ACTION_UP:
        // Key releases that did not match a shortcut are never handled here.
        return false;
      case KeyEvent.ACTION_DOWN:
      case KeyEvent.ACTION_MULTIPLE:
        switch (keyCode)
        {
          case KeyEvent.KEYCODE_BACK:
            // Back cancels the formula bar edit only while the toolbar view is visible; otherwise
            // it is not consumed.
            if (sheetControl.toolboxHost.getToolbarView().getVisibility() == View.VISIBLE)
            {
              formulaBar.cancelEdit();
              return true;
            }
            return false;
          case KeyEvent.KEYCODE_DPAD_UP:
            // Shift extends the selection through moveCursorBy and leaves the target equal to the
            // anchor, so the move step below does nothing. From a merged cell the target is the
            // row above the merge: rows 3..5 give 2.
            if (event != null && event.isShiftPressed() && selectionMode != 4)
            {
              moveCursorBy(-1, 0);
              targetColumn = column;
              targetRow = row;
            }
            else if (sheetModel.isMergeEnabled() && sheetModel.isMergedAt(row, column))
            {
              targetRow = sheetModel.getMergeStartRow(row, column) - 1;
              targetColumn = column;
            }
            else
            {
              targetRow = row - 1;
              targetColumn = column;
            }
            break actionSwitch;
          case KeyEvent.KEYCODE_DPAD_DOWN:
            // From a merged cell the target is the row below the merge's end: rows 3..5 give 6.
            if (event != null && event.isShiftPressed() && selectionMode != 4)
            {
              moveCursorBy(1, 0);
              targetColumn = column;
              targetRow = row;
            }
            else if (sheetModel.isMergeEnabled() && sheetModel.isMergedAt(row, column))
            {
              targetRow = sheetModel.getMergeEndRow(row, column) + 1;
              targetColumn = column;
            }
            else
            {
              targetRow = row + 1;
              targetColumn = column;
            }
            break actionSwitch;
          case KeyEvent.KEYCODE_DPAD_LEFT:
            // Shift extension is refused in mode 3, and from a merged cell the target is the
            // column left of the merge's start.
            if (event != null && event.isShiftPressed() && selectionMode != 3)
            {
              moveCursorBy(0, -1);
              targetColumn = column;
              targetRow = row;
            }
            else if (sheetModel.isMergeEnabled() && sheetModel.isMergedAt(row, column))
            {
              targetColumn = sheetModel.getMergeStartColumn(row, column) - 1;
              targetRow = row;
            }
            else
            {
              targetColumn = column - 1;
              targetRow = row;
            }
            break actionSwitch;
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            // From a merged cell the target is the column just right of the merge's end.
            if (event != null && event.isShiftPressed() && selectionMode != 3)
            {
              moveCursorBy(0, 1);
              targetColumn = column;
              targetRow = row;
            }
            else if (sheetModel.isMergeEnabled() && sheetModel.isMergedAt(row, column))
            {
              targetColumn = sheetModel.getMergeEndColumn(row, column) + 1;
              targetRow = row;
            }
            else
            {
              targetColumn = column + 1;
              targetRow = row;
            }
            break actionSwitch;
          case KeyEvent.KEYCODE_TAB:
            // Tab acts as an unshifted right arrow only for a single cell; on a range it just
            // redraws. Either way the key is consumed.
            if (selection.isSingleCell())
            {
              this.handleKeyEvent(v, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT));
            }
            redrawSheet();
            return true;
          case KeyEvent.KEYCODE_ENTER:
            // With an inline control, Enter confirms the edit and is consumed; without one it
            // falls through to the typing branch.
            if (sheetControl.getInlineControl() != null)
            {
              sheetControl.getInlineControl().confirmEdit();
              sheetControl.redraw();
              return true;
            }
            break;
          default:
            break;
        }

        if (event != null)
        {
          // Delete keys clear cells only while the inline editor is hidden. A shown drawing is
          // deleted instead and any open popup is dismissed; that path returns no value here and
          // goes on to the printing-key test.
          if (sheetControl.getInlineControl().inlineEditor != null
              && sheetControl.getInlineControl().inlineEditor.getVisibility() != View.VISIBLE
              && (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL))
          {
            if (sheetControl.drawingControl != null && sheetControl.drawingControl.isShowing())
            {
              sheetControl.drawingControl.deleteDrawing();
              if (sheetControl.toolboxHost != null && sheetControl.toolboxHost.getActivePopup() != null)
              {
                sheetControl.toolboxHost.getActivePopup().dismiss();
              }
            }
            else
            {
              // Backspace clears the selected cells through the model and is consumed at once.
              if (keyCode == KeyEvent.KEYCODE_DEL)
              {
                sheetModel.clearSelectedCells();
                return true;
              }

              CellRange range = sheetModel.selection;
              int startRow = range.top;
              int endRow = range.bottom;
              int startColumn = range.left;
              int endColumn = range.right;

              final CellStyle style = sheetModel.getCellStyle();
              final int selectionType = sheetModel.selectionMode;
              final List actions = new LinkedList();

              // Forward delete picks how to clear by selection mode: mode 4 passes columns, modes
              // 0 and 2 pass the full range, and any other mode passes rows.
              if (selectionType != 2 && selectionType != 0)
              {
                if (selectionType == 4)
                {
                  sheetModel.appendRowClearActions(startColumn, endColumn, style, actions);
                }
                else
                {
                  sheetModel.appendClearActions(startRow, endRow, style, actions);
                }
              }
              else
              {
                sheetModel.appendRangeClearActions(startRow, endRow, startColumn, endColumn, actions);
              }

              // All clear steps are wrapped in one complex action and performed through
              // ActionsFactory. Execution then goes on to the printing-key test, which returns
              // false for a delete key.
              SheetEditAction clearAction = ActionsFactory.getInstance().createComplexAction(actions);
              ActionsFactory.getInstance().performAction(clearAction);
            }
          }

          // Read before startEditing, which may show the editor, so it records whether the editor
          // was hidden when the key arrived.
          boolean toSelect = sheetControl.getInlineControl().inlineEditor != null
                             && sheetControl.getInlineControl().inlineEditor.getVisibility() != View.VISIBLE;

          // Keys that are neither printing keys nor space are not consumed, and a missing editor
          // also returns false.
          if (!event.isPrintingKey() && event.getKeyCode() != KeyEvent.KEYCODE_SPACE
              || sheetControl.getInlineControl().inlineEditor == null)
          {
            return false;
          }

          sheetControl.refreshBarFromCell();
          QSInlineControl inlineHolder = sheetControl.getInlineControl();
          // A printing key starts editing. A hidden editor is first placed past the headers and
          // loaded with the active cell's text, so the key is added after that text.
          inlineHolder.startEditing();
          if (toSelect)
          {
            inlineHolder.setOffset(columnHeader.getThickness(), rowHeader.getDepth());
            inlineHolder.sheetGrid.showEmptyCellEditor();
            // the hidden inline editor starts from the text of the active cell
            inlineHolder.setInlineText(inlineHolder.sheetGrid.getCellGrid().getCellData(
              new CellPosition(inlineHolder.sheetGrid.getCellGrid().getActiveRow(),
                inlineHolder.sheetGrid.getCellGrid().getActiveColumn(),
                inlineHolder.sheetGrid.getDocument().getSheetId())).text);
            // setting the text put the cursor at 0: the key goes after the cell's text
            inlineHolder.inlineEditor.setSelection(inlineHolder.inlineEditor.length());
          }
          // The editor gets the key first so its text already holds the new character when
          // syncCellText copies it; the inline control's own key handling runs after that.
          inlineHolder.inlineEditor.onKeyDown(keyCode, event);
          inlineHolder.syncCellText();
          inlineHolder.onKey(v, keyCode, event);
          inlineHolder.inlineEditor.setCursorVisible(true);
          return true;
        }
        break;
      default:
        break;
    }

    // Out-of-range targets only clamp the local values and log; the else branch is skipped, so
    // nothing moves. The key is still consumed, which stops a press of up at row 0 from reaching
    // other handlers.
    if (targetColumn < 0 || targetRow < 0 || targetColumn > lastCol || targetRow > lastRow)
    {
      if (targetColumn < 0)
      {
        Log.verbose("TESTPOINT: FIRST_COLUMN_REACHED");
        targetColumn = 0;
      }
      if (targetRow < 0)
      {
        Log.verbose("TESTPOINT: FIRST_ROW_REACHED");
        targetRow = 0;
      }
      if (targetColumn > lastCol)
      {
        Log.verbose("TESTPOINT: LAST_COLUMN_REACHED");
      }
      if (targetRow > lastRow)
      {
        Log.verbose("TESTPOINT: LAST_ROW_REACHED");
      }
    }
    else if (targetRow != row || targetColumn != column)
    {
      // A plain move collapses any range back to single-cell mode before the selection moves.
      sheetModel.setSelectionMode(0);

      sheetModel.moveSelectionTo(targetRow, targetColumn);

      QSSelectionControl selectionControl = sheetControl.selectionControl;
      if (selectionControl != null)
      {
        SelectionTracker selHandler = selectionControl.getSelectionHandles();
        if (selHandler != null)
        {
          // The selection handles are set to the new one-cell range so they match the model.
          selHandler.updateSelection(new CellRange(targetRow, targetColumn, targetRow, targetColumn, sheetModel
            .getSheetId()));
        }
      }

      // Scrolling runs before the log below, because scrollTo rebuilds the visible bounds it
      // prints.
      scrollTo(targetRow, targetColumn);

      redrawSheet();

      updateFormulaBar();

      if (isArrowKey(keyCode))
      {
        Log.verbose("TESTPOINT: displayed cells [" + this.firstColumn + ":" + this.firstRow + ":" + this.lastColumn + ":"
          + this.lastRow + "]");
      }
    }
    return true;
  }

  /**
   * Selects a tapped cell, or its merge anchor. The loop runs at most twice: a first pass that
   * dispatches a formula clears the flag, and the second pass repeats the anchor step and toolbar
   * refresh, then breaks. After the loop, the active cell is compared with the target to decide on
   * hiding the keyboard, moving the selection and refreshing.
   */
  private void selectCell(int row, int column, boolean shouldDispatchFormula)
  {
    int targetColumn = column;
    int targetRow = row;

    // runs once more after a formula has been dispatched
    while (true)
    {
      if (sheetModel.isMergeEnabled() && sheetModel.isMergedAt(targetRow, targetColumn))
      {
        // The anchor row is found first and the anchor column is looked up at that row.
        targetRow = sheetModel.getMergeStartRow(targetRow, targetColumn);
        targetColumn = sheetModel.getMergeStartColumn(targetRow, targetColumn);
      }

      if (DeviceFlags.hasStaticActionBar && (activity != null) && (activity instanceof Quicksheet))
      {
        ((Quicksheet) activity).refreshToolbar();
      }

      String inlineCellText = sheetControl.getInlineControl().getText();

      FormulaHelper helper = new FormulaHelper(activity);

      // Formula handling needs all of: the flag, a writable sheet, a shown inline editor, and
      // inline text that the helper sees as a formula.
      if (!shouldDispatchFormula || sheetControl.readOnly || !sheetControl.getInlineControl().inlineEditor.isShown()
          || !helper.isFormula(inlineCellText))
      {
        break;
      }

      boolean isFormula = helper.isFormula(inlineCellText);

      if (isFormula && FeatureCheck.isEnabled())
      {
        sheetControl.toolboxHost.hideAll();
        sheetControl.setFormulaMode(true);
        // When the text is just the marker character and a function name, "()" is added. Example:
        // "=SUM" becomes "=SUM()", the next branch puts the cursor at 5 between the brackets, and
        // other text leaves the cursor at the end.
        if (FormulaHelper.getFunctionName(inlineCellText).equalsIgnoreCase(inlineCellText.substring(1))
            && inlineCellText.length() > 1)
        {
          inlineCellText += "()";
          formulaBar.setText(inlineCellText);
        }

        if (inlineCellText.charAt(inlineCellText.length() - 1) == ')')
        {
          this.formulaBar.setCursorPosition(inlineCellText.length() - 1);
        }
        else
        {
          this.formulaBar.setCursorPosition(inlineCellText.length());
        }
      }
      else
      {
        // Otherwise an error is shown and the inline text is written back to the cell.
        FormulaValidator.showError(activity);
        sheetControl.getInlineControl().syncCellText();
      }

      shouldDispatchFormula = false;
    }

    // Read from the live selection, which still names the old cell at this point.
    activeColumn = getActiveColumn();
    activeRow = getActiveRow();

    if ((activeColumn != targetColumn || activeRow != targetRow) && formulaBar != null)
    {
      // Moving to another cell hides the soft keyboard unless inline editing is in progress.
      if (!sheetControl.getInlineControl().inlineEditor.isShown())
      {
        formulaBar.hideKeyboard();
      }
    }

    // the selection is moved here only when the target cell is not the edited one; an edit of
    // another cell is committed and closed first, while that cell is still the active one.
    if (!sheetControl.isCellEditable(targetRow, targetColumn))
    {
      // Mode 4 is left before the selection moves.
      if (sheetControl.getMode() == 4)
      {
        sheetControl.exitMode();
      }
      sheetModel.setSelectionMode(0);
      sheetModel.moveSelectionTo(targetRow, targetColumn);
    }

    // A changed cell gets a light redraw while editing and a full grid refresh otherwise; a redraw
    // follows in every case.
    if (activeColumn != targetColumn || activeRow != targetRow)
    {
      if (sheetControl.getInlineControl().inlineEditor.isShown())
      {
        redrawSheet();
      }
      else
      {
        refreshSheet();
      }
    }
    redrawSheet();
  }

  public final void refreshBounds()
  {
    updateScrollRange();
  }

  public final boolean isInSelection(CellPosition cellPosition)
  {
    return sheetModel.isSelected(cellPosition);
  }

  public final void setColumnHeader(HeaderControl columnControl)
  {
    this.columnHeader = columnControl;
  }

  public final void setRowHeader(HeaderControl rowControl)
  {
    this.rowHeader = rowControl;
  }

  public final void setZoomLevel(int zoom)
  {
    if (pictureCache != null)
    {
      // Zoom changes go to the cache under the same lock as every other cache call.
      synchronized (gridLock)
      {
        pictureCache.setZoom(zoom);
      }
    }
  }

  public final void notifyListenersScroll()
  {
    if (cellListeners != null)
    {
      // iterates the listeners without calling them
      for (Object listener : cellListeners)
      {
      }
    }
  }

  public final void notifyListenersBegin()
  {
    if (cellListeners != null)
    {
      for (CellListener listener : (ArrayList<CellListener>) cellListeners)
      {
        // beginLayout is called on every listener in the order they were added.
        listener.beginLayout();
      }
    }
  }

  public final void notifyListenersEnd()
  {
    if (cellListeners != null)
    {
      for (CellListener listener : (ArrayList<CellListener>) cellListeners)
      {
        listener.endLayout();
      }
    }
  }

  public final void notifyListenersIdle()
  {
    if (cellListeners != null)
    {
      for (CellListener listener : (ArrayList<CellListener>) cellListeners)
      {
        // Calls endLayout on each listener, the same call that notifyListenersEnd makes.
        listener.endLayout();
      }
    }
  }

  public final void notifyListenersResize()
  {
    if (cellListeners != null)
    {
      // iterates the listeners without calling them
      for (Object listener : cellListeners)
      {
      }
    }
  }

  public final void notifyListenersSelect()
  {
    if (cellListeners != null)
    {
      // iterates the listeners without calling them
      for (Object listener : cellListeners)
      {
      }
    }
  }

  public final void addScrollListener(ScrollListener listener)
  {
    // No duplicate check, unlike addCellListener; adding a listener twice makes it hear each
    // scroll twice.
    scrollListeners.add(listener);
  }

  public final void refreshCellValues(HashSet updates)
  {
    try
    {
      // A null set means no details, so every cached picture is released.
      if (updates == null)
      {
        if (pictureCache != null)
        {
          synchronized (gridLock)
          {
            pictureCache.release();
          }
        }
      }
      else
      {
        SheetDocument model = sheetModel;
        // Updates are matched against the current sheet's name, so updates for other sheets are
        // ignored.
        String sheetName = model.getWorkbook().getSheetName(model.getSheetId());
        for (CellUpdate cellUpdate : (HashSet<CellUpdate>) updates)
        {
          if (cellUpdate.getSheetName().equals(sheetName))
          {
            short formatId = cellUpdate.getFormatId();
            int row = cellUpdate.getIndex();
            if (pictureCache != null)
            {
              synchronized (gridLock)
              {
                // Calls updatePictureAt with the update's index and format id, under the cache
                // lock.
                pictureCache.updatePictureAt(row, formatId);
              }
            }
          }
        }
      }
    }
    catch (Throwable t)
    {

    }
  }

  public final void refreshPictureAt(CellPosition cellPosition)
  {
    if (pictureCache != null)
    {
      synchronized (gridLock)
      {
        // Refreshes one cell's picture by row and column under the cache lock.
        pictureCache.updatePictureAt(cellPosition.row, cellPosition.column);
      }
    }
  }

  public static boolean isArrowKey(int keyCode)
  {
    // True only for the four direction-pad arrow codes; onKey uses it to skip the refresh and
    // handleKeyEvent to decide on logging.
    boolean arrowKey = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
    arrowKey = arrowKey || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    arrowKey = arrowKey || keyCode == KeyEvent.KEYCODE_DPAD_UP;
    arrowKey = arrowKey || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    return arrowKey;
  }

  public final void setActionHistory(ActionHistory history)
  {
    this.actionHistory = history;
  }

  public final void setZoomListener(Object zoomListener)
  {
    this.zoomListener = zoomListener;
  }

  public final void setToolbarProvider(ToolbarProvider toolbarProvider)
  {
    this.toolbarProvider = toolbarProvider;
  }

  public final void setInlineControl(QSInlineControl inlineControl)
  {
    this.inlineControl = inlineControl;
  }

  public final void setDrawingControl(QSDrawingEditorControl drawingControl)
  {
    this.drawingControl = drawingControl;
  }

  /**
   * a tap on a picture or chart selects it and is handled here; a tap on a cell selects the cell
   * and returns false, so the caller edits it.
   */
  public final boolean handleCellTap(int row, int column)
  {
    // A tap outside the sheet's bounds also returns true, so the caller does not start editing.
    if (!isValidCell(row, column))
    {
      return true;
    }
    // A chart cell counts as handled only while the drawing control is showing; otherwise it is
    // selected like any other cell.
    if (sheetModel.hasChartAt(row, column) && sheetControl.drawingControl.isShowing())
    {
      return true;
    }
    // Selection here never triggers formula handling, unlike the tap path in handleTouch.
    selectCell(row, column, false);
    return false;
  }

  /**
   * commits the inline editor's text to the active cell.
   */
  public final void saveState()
  {
    // Nothing happens unless both the formula bar and the inline control have been set.
    if (formulaBar != null && inlineControl != null)
    {
      formulaBar.commitText(inlineControl.getText());
    }
  }

  /**
   * the range grown until it cuts through no merged range.
   */
  public final CellRange resolveMergedRange(CellRange range)
  {
    // Repeats until a full pass over the merges changes nothing, since widening can pull in
    // further merges. Example: B2 against merge B2:C3 becomes B2:C3; a merge C3:D4 now overlaps
    // and widens it to B2:D4. The range only grows, so the loop ends.
    CellRange result = new CellRange(range);
    boolean grown = true;
    while (grown)
    {
      grown = false;
      for (CellRange merge : sheetModel.getActiveSheet().merges)
      {
        if (merge.intersects(result) && !(result.contains(merge.top, merge.left) && result.contains(merge.bottom, merge.right)))
        {
          result = new CellRange(Math.min(result.top, merge.top), Math.min(result.left, merge.left),
            Math.max(result.bottom, merge.bottom), Math.max(result.right, merge.right), result.sheetIndex);
          grown = true;
        }
      }
    }
    return result;
  }

  /**
   * Static accessors let code outside the class read private state such as the scroll offset, data
   * manager, activity and controls.
   */
  public static int scrollXOf(QSCellGridControl ins)
  {
    return ins.scrollX;
  }

  public static int scrollYOf(QSCellGridControl ins)
  {
    return ins.scrollY;
  }

  public static CellDataManager getCellDataManagerOf(QSCellGridControl ins)
  {
    return ins.cellDataManager;
  }

  public static OfficeActivity getActivityOf(QSCellGridControl ins)
  {
    return ins.activity;
  }

  public static QSSheetGridControl getSheetControlOf(QSCellGridControl ins)
  {
    return ins.sheetControl;
  }

  public static Object getLock()
  {
    return lockObj;
  }
  
  /**
   * The fling timer and its lock are exposed in the same way, so other code can schedule or
   * replace the timer under scrollLock.
   */
  public static Object getScrollLockOf(QSCellGridControl ins){
    return ins.scrollLock;
  }

  public static Timer getScrollTimerOf(QSCellGridControl ins)
  {
    return ins.scrollTimer;
  }
  
  public static Timer setScrollTimerOf(QSCellGridControl ins, Timer timer){
    // Replaces the fling timer and returns the new one; tasks already on the old timer are not
    // moved.
    return ins.scrollTimer = timer;
  }

  @Override
  public final void sendRefreshMessage()
  {
    Message message = new Message();
    message.what = 86;
    // Sends message 86 to the activity's handler; the activity must be set.
    activity.getHandler().sendMessage(message);
  }

  @Override
  public final void sendInvalidateMessage()
  {
    Message message = new Message();
    message.what = 87;
    activity.getHandler().sendMessage(message);
    // After posting message 87 the view is invalidated with postInvalidate, which Android allows
    // from threads other than the UI thread.
    sheetControl.sheetView.postInvalidate();
  }
}
