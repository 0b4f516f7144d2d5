/*
 * Draws one slide of a presentation model scaled to fit and centred in the view, and maps taps
 * back to slide coordinates to pick a shape. setSlide stores the model, index and selection, then
 * asks for a redraw. Drawing and touch handling both call layoutSlide first, so the shared
 * slideRect always matches the current view size when it is used.
 */
package com.qo.android.quickpoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.PresentationModel;
import unnamed.PresentationSlide;
import unnamed.ShapeHolder;

/**
 * Shows the current slide, as large as fits; a tap selects the shape under it.
 */
public class SlideView extends View {

    private PresentationModel model;
    /**
     * -1 means no slide, so slide() returns null and nothing is drawn or selected.
     */
    private int slideIndex = -1;
    private ShapeHolder selection;
    private Quickpoint quickpoint;
    private final Rect slideRect = new Rect();

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(Quickpoint quickpoint, PresentationModel model, int slideIndex, ShapeHolder selection) {
        this.quickpoint = quickpoint;
        this.model = model;
        this.slideIndex = slideIndex;
        this.selection = selection;
        invalidate();
    }

    private PresentationSlide slide() {
        return model != null && slideIndex >= 0 && slideIndex < model.getSlideCount() ? model.getSlide(slideIndex) : null;
    }

    private void layoutSlide() {
        RectF size = model.getSlideSize();
        // The smaller ratio keeps the whole slide visible. For a 400x300 slide in an 800x300 view,
        // scale is min(2, 1) = 1, giving the rect (200, 0, 600, 300).
        float scale = Math.min(getWidth() / size.width(), getHeight() / size.height());
        int w = (int) (size.width() * scale);
        int h = (int) (size.height() * scale);
        slideRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PresentationSlide slide = slide();
        if (slide != null && getWidth() > 0) {
            layoutSlide();
            slide.draw(canvas, slideRect, selection, true, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PresentationSlide slide = slide();
        if (slide == null || getWidth() == 0) {
            // Returning false when nothing is shown lets touches pass to other views.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutSlide();
            float scale = slideRect.width() / model.getSlideSize().width();
            // A tap is undone from view to slide coordinates. In the example above, x = 300
            // becomes (300 - 200) / 1 = 100.
            quickpoint.select(slide.findShapeAt((event.getX() - slideRect.left) / scale, (event.getY() - slideRect.top) / scale));
        }
        // The view consumes every event, including ACTION_DOWN, so that it goes on to receive the
        // ACTION_UP.
        return true;
    }
}
