/*
 * Selection for one PDF annotation that picks a decorator by the annotation's type and forwards
 * drawing, refresh and touch events to it. onTouchEvent maps each MotionEvent to a page point,
 * drives the decorator's down, move, up and cancel calls, and keeps the inherited state and
 * moveThreshold fields in step. It hides the popup bar on the first accepted move of a drag and
 * asks for it again on release.
 */
package com.qo.android.am.pdflib.app;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.qo.android.am.pdflib.cpdf.PdfAnnot;

public class AnnotSelector extends ObjectSelector
{
    private AnnotDecorator decorator;

    private PdfAnnot annot;

    private PointF prevScreenPt;

    /**
     * True from the first accepted move of a gesture until release.
     */
    private boolean modified;

    /**
     * Types 1 and 18 and the pair 10/11 get their own decorators. Other annotations get the base
     * AnnotDecorator when isDrawing is true, TextBoxDecorator for types 7 and 8, and otherwise
     * StaticDecorator, which starts no gesture.
     */
    AnnotSelector(RenderView rv, PdfAnnot annot, boolean forcePlainTextEditing)
    {
        super(rv);
        this.annot = annot;

        if (annot.getType() == 1)
        {
            decorator = new StickyNoteDecorator(this, rv, annot);
        }
        else if (annot.getType() == 18)
        {
            decorator = new FreehandDecorator(this, rv, annot);
        }
        else
        {
            if (annot.getType() == 10 || annot.getType() == 11)
            {
                decorator = new LineDecorator(this, rv, annot);
            }
            else
            {
                if (annot.isDrawing())
                {
                    decorator = new AnnotDecorator(this, rv, annot);
                }
                else
                {
                    if (annot.getType() == 7 || annot.getType() == 8)
                    {
                        decorator = new TextBoxDecorator(this, rv, annot, forcePlainTextEditing);
                    }
                    else
                    {
                        decorator = new StaticDecorator(this, rv, annot);
                    }
                }
            }
        }
    }

    public boolean allowLongPressEvents()
    {
        if (decorator.isEditing())
        {
            return false;
        }

        return true;
    }

    public void cancel(boolean all)
    {
        decorator.cancel();
        super.cancel(all);
    }

    public void draw(Canvas canvas)
    {
        // State 4, which TextBoxDecorator.cancel sets, or read mode suppresses all selection
        // drawing.
        if (state == 4 || rv.getRenderState().readMode)
        {
            return;
        }

        decorator.draw(canvas);
    }

    public void drawHandles(Canvas canvas)
    {
        if (state == 4 || rv.getRenderState().readMode)
        {
            return;
        }

        decorator.drawHandles(canvas);
    }

    PdfAnnot getAnnot()
    {
        return annot;
    }

    public int getSoftKeyboardSize()
    {
        return decorator.getSoftKeyboardSize();
    }

    public boolean isEditing()
    {
        return decorator.isEditing();
    }

    public boolean isEmpty()
    {
        if (annot == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected void onConfigurationChanged(Configuration newConfig)
    {
        decorator.onConfigurationChanged(newConfig);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (isPinchZoomEvent(event))
            {
                decorator.onPinchZoom();
                return false;
            }

            prevScreenPt = new PointF(event.getX(), event.getY());
            Point pt = rv.getPagePoint(rv.getRenderState().pageNum, event);
            handled = decorator.onTouchDown(pt, event);
            // State 3 marks a touch on a handle and 1 a touch that missed; moves are processed
            // only while bit 2 is set, which here means state 3.
            state = decorator.isActived() ? 3 : 1;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (isPinchZoomEvent(event))
            {
                // A pinch during a drag drops to state 1, so later moves are ignored until the
                // next touch down.
                state = 1;
                decorator.onPinchZoom();
                return false;
            }

            if ((state & 2) == 0)
            {
                return false;
            }

            // Moves that isNewPoint rejects are consumed without touching the annotation.
            if (!isNewPoint(prevScreenPt.x, prevScreenPt.y, event.getX(), event.getY()))
            {
                return true;
            }

            // The decorator may lower moveThreshold for the rest of the drag; release and cancel
            // set it back to 5.
            decorator.setMoveThreshold();
            prevScreenPt.set(event.getX(), event.getY());
            Point pt = rv.getPagePoint(rv.getRenderState().pageNum, event);
            handled = decorator.onTouchMove(pt, event);

            if (!modified)
            {
                modified = true;
                rv.hidePopupBar();
            }
            rv.invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            Point pt = rv.getPagePoint(rv.getRenderState().pageNum, event);
            handled = decorator.onTouchUp(pt, event);

            if (modified)
            {
                modified = false;
                rv.checkReshowSelectionPopup();
            }

            moveThreshold = 5;
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            handled = decorator.onTouchCancel();
            moveThreshold = 5;
        }
        else
        {
            handled = false;
        }

        return handled;
    }

    public void refresh()
    {
        decorator.refresh();
    }

    public int type()
    {
        return 4;
    }
}
