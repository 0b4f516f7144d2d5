/*
 * Switches a text-box annotation between frame editing and in-place text editing through an
 * InplaceTextEditor. Outside text editing, touches move and resize the box through the base class,
 * and a repeat tap on the middle handle starts text editing at the touched point. While editing,
 * the frame is not drawn, drags scroll the view instead of moving the box, and the editor draws
 * the caret. Pinch flags, hardware keyboard changes and a touch count feed into these choices.
 */
package com.qo.android.am.pdflib.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;
import com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot;

public class TextBoxDecorator extends AnnotDecorator
{
    protected PointF prevScreenPt;

    InplaceTextEditor editor;

    /**
     * True once a drag passed the touch slop; on release it selects the page-sync branch instead
     * of tap handling.
     */
    boolean moved;

    /**
     * Set by onPinchZoom; down, move and up do nothing until up or cancel clears it.
     */
    boolean zooming;

    int hardKeyboardHidden;

    int orientation;

    /**
     * Counts touch downs outside zooming, plus one for forced editing; a tap starts text editing
     * only when this exceeds 1, so the first tap on a box does not.
     */
    int touchCount;

    final AnnotSelector selector;

    TextBoxDecorator(AnnotSelector selector, RenderView rv, PdfAnnot annot, boolean forcePlainTextEditing)
    {
        super(selector, rv, annot);
        this.selector = selector;
        editor = new InplaceTextEditor(this, (PdfTextBoxAnnot) annot);
        prevScreenPt = new PointF();
        Configuration config = rv.getContext().getResources().getConfiguration();
        orientation = config.orientation;
        hardKeyboardHidden = config.hardKeyboardHidden;

        // Forced editing starts at once, with the caret at the end since textPos is still -1, and
        // counts as a touch so the first tap can place the caret.
        if (forcePlainTextEditing)
        {
            editor.activate(0, 0);
            touchCount++;
        }
    }

    @Override
    protected void cancel()
    {
        // State 4 makes AnnotSelector stop drawing this selection.
        selector.state = 4;
        editor.deactivate();
        super.cancel();
    }

    @Override
    protected void draw(Canvas canvas)
    {
        if (!editor.isEditing())
        {
            super.draw(canvas);
        }
    }

    @Override
    protected void drawHandles(Canvas canvas)
    {
        if (editor.isEditing())
        {
            editor.draw(canvas);
            rv.hidePopupBar();
        }
        else
        {
            super.drawHandles(canvas);
        }
    }

    @Override
    protected int getSoftKeyboardSize()
    {
        int sks = (editor.isEditing()) ? editor.keyboardSize : 0;
        return sks;
    }

    @Override
    public boolean isEditing()
    {
        return editor.isEditing();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        if (editor.isEditing())
        {
            // A hardware keyboard appearing resumes editing in place; one going away pauses it.
            if (hardKeyboardHidden != newConfig.hardKeyboardHidden)
            {
                if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
                {
                    editor.activate(-1, -1);
                }
                else
                {
                    editor.pause();
                }
            }
            if (orientation != newConfig.orientation)
            {
                rv.postDelayed(new Runnable()
                {
                    public void run()
                    {
                    }
                }, 500);
            }
        }

        hardKeyboardHidden = newConfig.hardKeyboardHidden;
        orientation = newConfig.orientation;
    }

    @Override
    protected void onPinchZoom()
    {
        zooming = true;
    }

    @Override
    protected boolean onTouchCancel()
    {
        boolean changed = (activeHandle != null) && !zooming;
        moved = false;
        zooming = false;
        activeHandle = null;
        editor.startCursor(0);

        return changed;
    }

    @Override
    protected boolean onTouchDown(Point pt, MotionEvent event)
    {
        boolean actived = false;
        if (!zooming)
        {
            prevScreenPt.x = event.getRawX();
            prevScreenPt.y = event.getRawY();
            touchCount++;

            if (editor.isEditing())
            {
                activeHandle = super.hitTest(pt.x, pt.y);
                actived = (activeHandle != null);
            }
            else
            {
                actived = super.onTouchDown(pt, event);
            }
        }

        return actived;
    }

    @Override
    protected boolean onTouchMove(Point pt, MotionEvent event)
    {
        // Moves are swallowed until the first one exceeds the system touch slop on either axis.
        // Past that, a box not being edited moves or resizes through the base class, while a box
        // being edited scrolls the view by the raw screen delta and records the new positions.
        boolean actived = false;

        if ((activeHandle != null) && !zooming)
        {
            int offsetX = (int) (prevScreenPt.x - event.getRawX());
            int offsetY = (int) (prevScreenPt.y - event.getRawY());

            boolean swallow = false;
            if (!moved)
            {
                ViewConfiguration vc = ViewConfiguration.get(rv.getContext());
                int touchSlop = vc.getScaledTouchSlop();
                swallow = (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop);
            }

            if (!swallow)
            {
                if (!editor.isEditing())
                {
                    moved = true;
                    actived = super.onTouchMove(pt, event);
                }
                else
                {
                    moved = true;
                    rv.scrollDelta(offsetX, offsetY, 5);
                    prevScreenPt.x = event.getRawX();
                    prevScreenPt.y = event.getRawY();
                    prevDevPt.x = pt.x;
                    prevDevPt.y = pt.y;
                    actived = true;
                }
            }

            if (actived)
            {
                prevDevPt.x = pt.x;
                prevDevPt.y = pt.y;
            }
        }

        return actived;
    }

    @Override
    protected boolean onTouchUp(Point pt, MotionEvent event)
    {
        // After a drag, scrolls to the most visible page; if no scroll happened and the box lies
        // on another page, editing ends and the view syncs its visible page. Without a drag, a
        // delete handle opens the dialog and a repeat tap on the middle handle starts editing at
        // the tap point. Every path clears the gesture flags and restarts the caret.
        boolean actived = (activeHandle != null) && !zooming;

        if (moved)
        {
            int mostVisiblePage = rv.getRenderState().rc.getMostVisiblePage(null);
            boolean needRepaintButEditText = !rv.scrollToPage(mostVisiblePage, true)
                    && annot.getPageNum() != mostVisiblePage;
            if (needRepaintButEditText)
            {
                editor.deactivate();
                rv.syncVisiblePage();
            }
        }
        else if (actived && activeHandle.getAction() == ActionHandle.ACTION_DELETE)
        {
            rv.showAnnotDeleteDialog(annot);
        }
        else if (actived && touchCount > 1)
        {
            if (useGraphicHandles || activeHandle.getAction() == ActionHandle.ACTION_NONE
                    && activeHandle.getPosition() == ActionHandle.POS_MIDDLE_CENTER)
            {
                editor.activate(pt.x, pt.y);
                rv.invalidate();
            }
        }

        moved = false;
        zooming = false;
        activeHandle = null;
        editor.startCursor(0);

        return actived;
    }
}
