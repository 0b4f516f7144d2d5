/*
 * Derives a visible child range and a selected child from a scroll rectangle laid over a
 * container, reporting range changes to rangeListener as shown and hidden spans and selection
 * changes to selectionListener. updateScrollPosition scans the children against the rectangle,
 * then passes its results to updateVisibleRange and setSelectedIndex. Scroll direction is inferred
 * on each call from the first two children. onItemRemoved keeps the stored range on the same
 * items, and reset returns to an empty range with nothing selected.
 */
package com.qo.android.quickpoint;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import unnamed.SelectedIndexListener;
import unnamed.SlideListener;
import unnamed.SlideRangeListener;
import unnamed.VisibilityListener;

/**
 * Tracks which children of a container are visible and which one is selected.
 */
public class SlideVisibilityManager implements SlideListener, VisibilityListener
{
    /**
     * The visible range is inclusive at both ends; first 0 with last -1 is the empty range, and a
     * selected index of -1 means none.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = -1;
    private int selectedIndex = -1;
    private ViewGroup container; 
    
    public SlideVisibilityManager(ViewGroup container)
    {
        this.container = container;
    }
    
    private boolean isVerticalLayout()
    {
        // With fewer than two children the layout counts as horizontal; otherwise it is vertical
        // when the first two children have different tops.
        if (container.getChildCount() > 1)
        {
            View first = container.getChildAt(0), second = container.getChildAt(1);
            return first.getTop() != second.getTop();
        }
        return false;
    }
    
    public final void reset()
    {
        // reset to initial state
        updateVisibleRange(0, -1);
        setSelectedIndex(-1);
    }
    
    SlideRangeListener rangeListener;
    SelectedIndexListener selectionListener;
                            
    final void setSelectedIndex(int selIdx)
    {
        // The listener hears only real changes, e.g. setting 3 while 3 is selected fires nothing.
        if (selectedIndex != selIdx && selectionListener != null)
            selectionListener.onSelectionChanged(selIdx);
        selectedIndex = selIdx;        
    }
    
    final void updateVisibleRange(int firstIdx, int lastIdx)
    {
        if (rangeListener != null)
        {
            // Hides old indices outside the new range and shows new ones outside the old range,
            // clipping each span. E.g. old 2..5 to new 4..8 hides 2..3 and shows 6..8; old 0..2 to
            // new 5..7 hides 0..2 and shows 5..7.
            if (firstVisibleIndex < firstIdx)
                rangeListener.onRangeHidden(firstVisibleIndex, Math.min(lastVisibleIndex, firstIdx-1));
            if (lastVisibleIndex > lastIdx)
                rangeListener.onRangeHidden(Math.max(lastIdx+1, firstVisibleIndex), lastVisibleIndex);
            if (firstVisibleIndex > firstIdx)
                rangeListener.onRangeShown(firstIdx, Math.min(firstVisibleIndex-1, lastIdx));
            if (lastVisibleIndex < lastIdx)
                rangeListener.onRangeShown(Math.max(lastVisibleIndex+1, firstIdx), lastIdx);
        }            
        firstVisibleIndex = firstIdx;
        lastVisibleIndex = lastIdx;
    }
    
    @Override
    public final void adjustScrollRect(Rect pos)
    {
        // shifts the rect so that it does not intersect more items than fit into it
        boolean vertical = isVerticalLayout();
        int pos1 = (vertical? pos.top : pos.left), pos2 = (vertical? pos.bottom : pos.right);
        // A child overlaps when its far edge passes pos1 and its near edge lies before pos2; the
        // scan stops at the first child starting at or past pos2. firstIdx ends as the lowest
        // overlapping index, count as the highest.
        int firstIdx = container.getChildCount(), count = -1;
        for (int i=0; i<container.getChildCount(); ++i)
        {
            View child = container.getChildAt(i);
            int l = (vertical? child.getTop() : child.getLeft());
            int r = (vertical? child.getBottom() : child.getRight());
            if (r > pos1)
            {
                if (l >= pos2)
                    break;
                firstIdx = Math.min(firstIdx, i);
                count = Math.max(count, i);
            }
        }
        int dim = (vertical? pos.height() : pos.width());
        int elemDim = (vertical? container.getChildAt(0).getHeight() : container.getChildAt(0).getWidth());
        // Snaps only when more children overlap than fit, taking the first child's size as every
        // item's. E.g. rect 250..550 over 100-pixel children: children 2..5 overlap, four against
        // ceil(300/100)=3; child 3 starts at 300 and child 4 ends at 500, so dist 50 and dist2 50
        // give -50, moving only the leading edge to 200.
        if ((int)Math.ceil((float)dim / elemDim) < count + 1 - firstIdx)
        {
            // snap to the nearer item edge
            View first = container.getChildAt(firstIdx+1), last = container.getChildAt(--count);
            int f = (vertical? first.getTop() : first.getLeft());
            int f2 = (vertical? last.getBottom() : last.getRight());
            int dist = f - pos1; 
            int dist2 = pos2 - f2;
            if (dist >= dist2)
                dist = -dist2;
            if (vertical)
                pos.top += dist;
            else
                pos.left += dist;
        }
    }

    @Override
    public final void updateScrollPosition(Rect pos, boolean updateRanges)
    {
        boolean vertical = isVerticalLayout();
        int pos1 = (vertical? pos.top : pos.left), pos2 = (vertical? pos.bottom : pos.right);
        int posMiddle = (pos1 + pos2) / 2;
        int firstIdx = container.getChildCount(), count = -1, 
                            selIdx = selectedIndex;
        for (int i=0; i<container.getChildCount(); ++i)
        {
            View child = container.getChildAt(i);
            int l = (vertical? child.getTop()+child.getPaddingTop() : 
                child.getLeft()+child.getPaddingLeft());
            int r = (vertical? child.getBottom()+child.getPaddingBottom() : 
                child.getRight()+child.getPaddingRight());
            // Each child starting before the middle overwrites selIdx, so it ends as the last such
            // child; e.g. middle 425 over unpadded 100-pixel children selects child 4. With no
            // children the current selection is kept.
            if (l < posMiddle)
                selIdx = i;
            if (r > pos1)
            {
                if (l >= pos2)
                    break;
                firstIdx = Math.min(firstIdx, i);
                count = Math.max(count, i);
            }
        }
        /**
         * Near the ends of the container the last or the first child is selected.
         */
        if (container.getChildCount() > 0)
        {
            int f1 = (vertical? container.getTop() : container.getLeft());
            int f2 = (vertical? container.getBottom() : container.getRight());
            // Within 20 pixels of the container's far edge the last child is selected and within
            // 20 of its near edge child 0; when both hold, child 0 wins.
            if (f2 - pos2 < 20)
                selIdx = container.getChildCount() - 1;
            if (pos1 - f1 < 20)
                selIdx = 0;
                                        
        }
        if (updateRanges)
            updateVisibleRange(firstIdx, count);
        setSelectedIndex(selIdx);
    }
    
    @Override
    public final void onRangeMoved(int firstIdx, int count)
    {
    }
    
    @Override
    public final void onRangeChanged(int firstIdx, int count)
    {
    }
    
    @Override
    public final void onItemInserted(int idx)
    {
    }
    
    @Override
    public final void onItemRemoved(int idx)
    {
        // E.g. range 3..6: removing 1 gives 2..5, removing 4 gives 3..5, removing 8 leaves it
        // unchanged.
        if (idx < firstVisibleIndex)
            --firstVisibleIndex;
        if (idx <= lastVisibleIndex)
            --lastVisibleIndex;
    }
}
