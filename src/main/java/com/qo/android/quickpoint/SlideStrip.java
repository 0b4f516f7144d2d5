package com.qo.android.quickpoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.PresentationModel;
import unnamed.SelectedIndexListener;
import unnamed.SlideRangeListener;

/**
 * The strip of slide thumbnails. Its SlideVisibilityManager follows the scrolling: thumbnails
 * coming into view are drawn, those leaving it are dropped, and the slide in the middle becomes
 * the current slide.
 */
public class SlideStrip extends HorizontalScrollView implements SlideRangeListener, SelectedIndexListener {

    public static final int THUMBNAIL_WIDTH = 120;

    public final LinearLayout container;
    final SlideVisibilityManager visibilityManager;
    private Quickpoint quickpoint;
    private PresentationModel model;
    private boolean scrolling;

    public SlideStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        addView(container);
        visibilityManager = new SlideVisibilityManager(container);
        visibilityManager.rangeListener = this;
        visibilityManager.selectionListener = this;
    }

    /** Makes a thumbnail frame for each slide; the frames are drawn once they scroll into view. */
    public void setModel(Quickpoint quickpoint, PresentationModel model) {
        this.quickpoint = quickpoint;
        this.model = model;
        visibilityManager.reset();
        container.removeAllViews();
        RectF size = model.getSlideSize();
        int height = (int) (THUMBNAIL_WIDTH * size.height() / size.width());
        for (int i = 0; i < model.getSlideCount(); i++) {
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setPadding(4, 4, 4, 4);
            int index = i;
            thumbnail.setOnClickListener(v -> quickpoint.showSlide(index));
            container.addView(thumbnail, new LinearLayout.LayoutParams(THUMBNAIL_WIDTH + 8, height + 8));
        }
        requestLayout();
    }

    private void updatePosition() {
        if (container.getChildCount() > 0 && getWidth() > 0) {
            visibilityManager.updateScrollPosition(new Rect(getScrollX(), 0, getScrollX() + getWidth(), getHeight()), true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updatePosition();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrolling = true;
        updatePosition();
        scrolling = false;
    }

    /** Whether the thumbnail of the slide at index is drawn. */
    public boolean isLoaded(int index) {
        return ((ImageView) container.getChildAt(index)).getDrawable() != null;
    }

    /** Draws again the thumbnail of the slide at index, if it is loaded. */
    public void refresh(int index) {
        if (index >= 0 && index < container.getChildCount() && isLoaded(index)) {
            onRangeShown(index, index);
        }
    }

    @Override
    public void onRangeShown(int first, int last) {
        RectF size = model.getSlideSize();
        int height = (int) (THUMBNAIL_WIDTH * size.height() / size.width());
        for (int i = Math.max(first, 0); i <= last && i < container.getChildCount(); i++) {
            Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH, height, Bitmap.Config.RGB_565);
            model.getSlide(i).draw(new Canvas(bitmap), new Rect(0, 0, THUMBNAIL_WIDTH, height), null, true, null);
            ((ImageView) container.getChildAt(i)).setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRangeHidden(int first, int last) {
        for (int i = Math.max(first, 0); i <= last && i < container.getChildCount(); i++) {
            ((ImageView) container.getChildAt(i)).setImageDrawable(null);
        }
    }

    /** The slide in the middle of the strip becomes current when the user scrolls it. */
    @Override
    public void onSelectionChanged(int index) {
        if (scrolling && index >= 0 && index < container.getChildCount()) {
            quickpoint.showSlide(index);
        }
    }
}
