/*
 * Lays out a vertical stack of item views kept in itemViews and lets the user long-press one and
 * drag it to a new slot. onTouchEvent records the touch-down point and the offset on each move.
 * onLongClick picks the item under the touch and starts the drag. updateDragPosition swaps the
 * dragged item with a neighbour once it passes half its height, and onLayout places each item in
 * itemViews order with the dragged one following the finger. Releasing on a new slot hands the
 * reorder to an InsertRunnable on a background thread behind a progress dialog; the parent must be
 * a ReorderScrollView.
 */
package com.qo.android.quickpoint.reorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qo.android.base.ResourceHelper;

import java.util.ArrayList;

import unnamed.AutoScrollRunnable;
import unnamed.InsertRunnable;
import unnamed.PresentationModel;
import unnamed.ProgressTask;

public class ReorderView
  extends ViewGroup
  implements View.OnLongClickListener
{
  public Context context;
  public int draggedPosition;
  /**
   * Correction added to the finger offset when onLayout clamps the dragged item to this view's
   * edges, so that moving back moves the item at once; cleared on ACTION_UP.
   */
  public int dragAdjust;
  public int originalPosition;
  public ProgressTask sortProgressDialog;
  /**
   * Display order of the items; measuring, layout and reordering all walk this list rather than
   * the ViewGroup's child order, which bringChildToFront changes for drawing.
   */
  public ArrayList itemViews = new ArrayList();
  public PresentationModel reorderHost;
  public boolean autoScrolling;
  private final int selectedColor = getResources().getColor(ResourceHelper.getColorId("white"));
  private final int defaultColor = getResources().getColor(ResourceHelper.getColorId("black"));
  private ColorDrawable insertionIndicator = new ColorDrawable(-13553615);
  private Rect drawingRect = new Rect();
  private int touchDownY;
  private int dragDelta;
  /**
   * Sum of the slot moves made so far in this drag, in pixels, so dragDelta minus this is the
   * offset from the dragged item's current slot.
   */
  private int totalDragDelta;
  private int startTop;
  private int draggedBottom;
  boolean dragging;
  private AutoScrollRunnable autoScroll;
  
  public ReorderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    setOnLongClickListener(this);
  }
  
  /**
   * Draws a one-pixel line across the full width whose bottom edge is at y.
   */
  private void drawInsertionLine(Canvas canvas, int y)
  {
    canvas.save();
    canvas.clipRect(0, y - 1, getWidth(), y);
    insertionIndicator.setBounds(0, y - 1, getWidth(), y);
    insertionIndicator.draw(canvas);
    canvas.restore();
  }
  
  public final void updateDragPosition()
  {
    if (dragging)
    {
      View draggedView = (View)itemViews.get(draggedPosition);
      int height = draggedView.getMeasuredHeight();
      // Offset of the dragged item's top from its current slot. Example: height 100, dragDelta 60,
      // no earlier swaps and no adjust gives 60, which is over 50, so it swaps one slot down and
      // totalDragDelta becomes 100; a later dragDelta of 70 then gives -30 and no swap.
      int shift = dragDelta - totalDragDelta + dragAdjust;
      if (Math.abs(shift) > height / 2)
      {
        // At most one slot is moved per call, in the direction of the offset.
        shift = (int)Math.signum(shift);
        if ((draggedPosition + shift >= 0) && (draggedPosition + shift < itemViews.size()))
        {
          View neighbourView = (View)itemViews.get(draggedPosition + shift);
          itemViews.set(draggedPosition, neighbourView);
          itemViews.set(draggedPosition + shift, draggedView);
          // Taken from the neighbour that now holds the old slot, using its bounds from before the
          // new layout.
          draggedBottom = ((View)itemViews.get(draggedPosition)).getBottom();
          // Slots are taken to be as tall as the dragged item.
          totalDragDelta += shift * height;
          draggedPosition += shift;
        }
      }
    }
    // Runs even when not dragging, so each move relays out the items.
    requestLayout();
  }
  
  @Override
  public boolean drawChild(Canvas canvas, View child, long drawingTime)
  {
    boolean isCurrent = child == itemViews.get(draggedPosition);
    int bottom = child.getBottom();
    int dragged = (isCurrent) && (dragging) ? 1 : 0;
    // The dragged item's line is drawn before the child so the child, drawn on top, covers it;
    // every other child gets its line after it, at its own bottom.
    if (dragged != 0)
    {
      bottom = draggedBottom;
      drawInsertionLine(canvas, bottom);
    }
    boolean result = super.drawChild(canvas, child, drawingTime);
    if (dragged == 0) {
      drawInsertionLine(canvas, bottom);
    }
    return result;
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    int left = getPaddingLeft();
    int top = getPaddingTop();
    int index = 0;
    while (index < itemViews.size())
    {
      View child = (View)itemViews.get(index);
      int width = getMeasuredWidth();
      int height = child.getMeasuredHeight();
      int right = left + width;
      int bottom = top + height;
      if ((dragging) && (draggedPosition == index))
      {
        // Example: startTop 50 and dragDelta -80 give -30, so dragAdjust becomes 30 and the item
        // sits at 0; a next move with dragDelta -70 gives 50 - 70 + 30 = 10, so the item leaves
        // the edge at once.
        int dragTop = startTop + dragDelta + dragAdjust;
        if (dragTop < 0)
        {
          dragAdjust = (0 - (startTop + dragDelta));
          dragTop = 0;
        }
        if (dragTop > getMeasuredHeight() - height)
        {
          dragTop = getMeasuredHeight() - height;
          dragAdjust = (dragTop - (startTop + dragDelta));
        }
        child.layout(left, dragTop, right, height + dragTop);
      }
      else
      {
        child.layout(left, top, right, bottom);
      }
      // The dragged item's slot still advances top, so the other items keep a gap where it
      // belongs.
      top += child.getHeight();
      index++;
    }
  }
  
  @Override
  public boolean onLongClick(View view)
  {
    ReorderScrollView scrollView = (ReorderScrollView)getParent();
    // While the parent scroll view is locked, the long click is not consumed and no drag starts.
    if (!scrollView.scrollLocked)
    {
      ((View)itemViews.get(draggedPosition)).setBackgroundColor(defaultColor);
      for (int i = 0; i < getChildCount(); i++)
      {
        View child = (View)itemViews.get(i);
        // The item whose span strictly contains touchDownY is picked. If
        // none matches, dragging stays off but the long click is still consumed.
        if ((touchDownY > child.getTop()) && (touchDownY < child.getBottom()))
        {
          dragging = true;
          startTop = child.getTop();
          draggedBottom = child.getBottom();
          originalPosition = i;
          draggedPosition = i;
          child.setBackgroundColor(selectedColor);
          // Draws the item above its neighbours while it moves; itemViews order is unchanged.
          bringChildToFront(child);
          requestLayout();
          break;
        }
      }
      return true;
    }
    return false;
  }
  
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int totalHeight = 0;
    for (int k = 0;; k++)
    {
      if (k >= itemViews.size())
      {
        setMeasuredDimension(width, totalHeight);
        return;
      }
      View child = (View)itemViews.get(k);
      LayoutParams layoutParams = child.getLayoutParams();
      // Height uses an unspecified spec, so each item takes its own height and the total is their
      // sum.
      child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), layoutParams.width), View.MeasureSpec.makeMeasureSpec(0, 0));
      totalHeight += child.getMeasuredHeight();
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Lets the base View run its long-press detection, which is what calls onLongClick.
    super.onTouchEvent(event);
    switch (event.getAction())
    {
    default: 
      break;
    case MotionEvent.ACTION_DOWN: 
      touchDownY = ((int)event.getY());
      dragDelta = 0;
      totalDragDelta = 0;
      break;
    case MotionEvent.ACTION_MOVE: 
      dragDelta = ((int)event.getY() - touchDownY);
      if (dragging)
      {
        int top = startTop + dragDelta;
        int dragTop = dragAdjust + top;
        int height = ((View)itemViews.get(draggedPosition)).getMeasuredHeight();
        int speed;
        boolean needsScroll;
        // Auto-scroll is only considered while the dragged item lies strictly inside this view;
        // the scroll offset and visible rect come from the parent scroll view.
        if ((dragTop > 0) && (dragTop + height < getMeasuredHeight()))
        {
          View parent = (View)getParent();
          parent.getDrawingRect(drawingRect);
          int scrollY = parent.getScrollY();
          if (dragTop < scrollY)
          {
            // Speed is an eighth of the item height: an 80 px item gives -10 going up, 10 going
            // down.
            speed = -height / 8;
            needsScroll = true;
          }
          else if (dragTop + height > scrollY + drawingRect.height())
          {
            speed = height / 8;
            needsScroll = true;
          }
          else
          {
            speed = 0;
            needsScroll = false;
          }
        }
        else
        {
          speed = 0;
          needsScroll = false;
        }
        if (needsScroll) {
          // The runnable is posted only when no auto-scroll is running, and its speed is set only
          // at that point.
          if (!autoScrolling)
          {
            if (autoScroll == null) {
              autoScroll = new AutoScrollRunnable(this, speed);
            } else {
              autoScroll.speed = speed;
            }
            autoScrolling = true;
            postDelayed(autoScroll, 20L);
          }
        } else {
          autoScrolling = false;
        }
      }
      updateDragPosition();
      break;
    case MotionEvent.ACTION_UP: 
      if (dragging)
      {
        dragging = false;
        ((View)itemViews.get(draggedPosition)).setBackgroundColor(defaultColor);
        // On a new slot the reorder runs on a background thread named insert while a progress
        // dialog shows; otherwise a relayout snaps the item back.
        if (draggedPosition != originalPosition)
        {
          InsertRunnable insertRunnable = new InsertRunnable(this);
          Thread insertThread = new Thread(insertRunnable, "insert");
          sortProgressDialog = new ProgressTask(context, context.getString(ResourceHelper.getStringId("sort")), insertThread, true, false);
          sortProgressDialog.show();
          sortProgressDialog.setMessage(context.getString(ResourceHelper.getStringId("sorting")));
          sortProgressDialog.start();
        }
        else
        {
          requestLayout();
        }
      }
      dragAdjust = 0;
      autoScrolling = false;
      break;
    }
    // Consumes every event so that move and up events keep arriving.
    return true;
  }
}
