/*
 * Builds the picker for inserting a slide: an optional button that duplicates the slide at the
 * insert index, then one titled group per theme with its layout thumbnails in rows of up to three.
 * On tablets the content becomes a tab of an InsertSlideToolbox taken from the activity; elsewhere
 * it goes into a Dialog. The constructor fixes thumbnail sizes once from the slide size, while
 * each show call stores the insert index and anchor and rebuilds the whole table. Every button
 * gets a GridItemListener that, guarded by the static insertInProgress flag, hands a new insert
 * thread to a progress task.
 */
package com.qo.android.quickpoint.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickpoint.Quickpoint;

import unnamed.InsertDismissListener;
import unnamed.InsertProgressTask;
import unnamed.InsertRunnable;
import unnamed.PresentationModel;
import unnamed.ProgressTask;
import unnamed.ResetInsertFlagTask;
import unnamed.ScaledPresentation;
import unnamed.SlideEntry;
import unnamed.SlideShape;
import unnamed.SlideTheme;

/**
 * Dialog for the insertion of a new slide.
 * Shows grouped thumbnails of all slide layouts plus a button duplicating a slide.
 */
public final class QPInsertSlideDlg
{
    private Quickpoint activity;
    private PresentationModel presentationModel;
    /**
     * The constructor sets toolbox on tablets and dialog otherwise, leaving the other null;
     * dismissDialogs, show and isShowing check both.
     */
    private Dialog dialog = null;
    private InsertSlideToolbox toolbox = null;
    /**
     * Thumbnail pixels per slide unit, MAX_THUMBNAIL_SIZE divided by the slide width.
     */
    private float scale; 
    private int thumbnailWidth, thumbnailHeight;

    private View contentView;
    /**
     * Slide whose image is drawn on the duplicate button; other classes read it through
     * getInsertIndex and lower it through decrementInsertIndex.
     */
    private int insertIndex;
    private View anchorView;
    
    private ScrollView scroller;
    private TableLayout slidesTable;

    public QPInsertSlideDlg(Quickpoint activity, PresentationModel presentationModel)
    {
        this.activity = activity;
        this.presentationModel = presentationModel;
        if (activity.isTablet())
        {
            contentView = View.inflate(activity, ResourceHelper.getLayoutId("quickpoint_insert"), null);
            // The tablet layout must hold a CustomScroller under this id, or the cast throws.
            scroller = (CustomScroller) contentView.findViewById(ResourceHelper.getViewId("scroller"));
        }
        else
        {
            contentView = View.inflate(activity, ResourceHelper.getLayoutId("quickpoint_insert_sm"), null);
            scroller = (ScrollView) contentView.findViewById(ResourceHelper.getViewId("scroller"));
        }
        scroller.setBackgroundColor(Color.WHITE);
        // prepare sizes and positions 
        if (!activity.isTablet())
        {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // MAX_THUMBNAIL_SIZE is static, so this changes it for every later instance too; e.g.
            // a 720 by 1280 screen gives 180.
            MAX_THUMBNAIL_SIZE = Math.min(metrics.widthPixels, metrics.heightPixels) / 4;
        }
        RectF dim = presentationModel.getSlideSize();
        // E.g. a 1024 by 768 slide with the default 128 gives scale 0.125, so thumbnails are 128
        // by 96.
        scale = ((float) MAX_THUMBNAIL_SIZE) / (float) dim.width(); 
        thumbnailHeight = (int)(dim.height() * scale);
        thumbnailWidth = (int)(dim.width() * scale);
        if (this.activity.isTablet())
        {
            toolbox = (InsertSlideToolbox) this.activity.findViewById(ResourceHelper.getViewId("tablet_insert_slide_toolbox"));
            toolbox.setTheme(2, true);
            toolbox.setFollowViewVertically(true);
            toolbox.addTab(this.activity.getResources().getString(ResourceHelper.getStringId("insert_slide")), contentView, true, true);
        }
        else
        {
            dialog = new Dialog(this.activity);
            dialog.setTitle(ResourceHelper.getStringId("insert_slide"));
        }
    }
    
    /**
     * Width of a slide thumbnail in pixels.
     */
    public static int MAX_THUMBNAIL_SIZE = 128;
    
    /**
     * Draws a layout preview: a frame image at thumbnail size, then one gradient-filled image per
     * shape placed at the shape's scaled bounds.
     */
    private View buildSlideThumbnail(Quickpoint app, PresentationModel model, Object[] shapes, boolean border)
    {
        RelativeLayout view = new RelativeLayout(app);
        ImageView gridItemContent = new ImageView(app);
        if (border)
        {
            gridItemContent.setImageResource(ResourceHelper.getDrawableId("qp_insert_slide_frame"));
        }
        else
            gridItemContent.setBackgroundColor(0);
        RelativeLayout.LayoutParams gridItemContentParams = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
        gridItemContent.setScaleType(ImageView.ScaleType.FIT_XY);
        gridItemContent.setClickable(false);
        gridItemContent.setFocusable(false);
        view.addView(gridItemContent, gridItemContentParams);
        // For a ScaledPresentation the bounds are divided by 12700 before scaling.
        int divider = (model instanceof ScaledPresentation) ? 12700 : 1;
        if (shapes != null)
            for (Object shapeObj : shapes)
            {
                SlideShape shape = (SlideShape)shapeObj;
                Rect shapeDim = shape.bounds;
                // The division is integer and happens before scaling; e.g. left 1000000 over 12700
                // gives 78, times 0.125 is 9.75, cut to 9, plus 1 gives 10.
                int left = (int) (shapeDim.left / divider * this.scale) + 1;
                int top = (int) (shapeDim.top / divider * this.scale) + 1;
                int width = (int) (shapeDim.right / divider * this.scale) - left;
                int height = (int) (shapeDim.bottom / divider * this.scale) - top;
                // Bitmap.createBitmap rejects a width or height of zero, so tiny shapes are kept
                // at least 1 pixel.
                width = Math.max(width, 1);
                height = Math.max(height, 1);
                ImageView image = new ImageView(app);
                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);
                // Fills the shape vertically from one fixed color at its top to another at its
                // bottom.
                Shader s = new LinearGradient(0,0,0,height, 0xFF9DDAEF, 0xFF63ADC6, Shader.TileMode.CLAMP);                 
                Paint pnt = new Paint();
                pnt.setAntiAlias(true);
                pnt.setStyle(Paint.Style.FILL);
                pnt.setShader(s);
                canvas.drawPaint(pnt);
                pnt.setShader(null);
                image.setImageBitmap(b);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = left;
                params.topMargin = top;
                image.setFocusable(false);
                image.setClickable(false);
                view.addView(image, params);
            }
        view.setFocusable(true);
        view.setClickable(true);
        // Phones get a button background here, while tablets pass border true and show the frame
        // image instead.
        if (!app.isTablet())
            view.setBackgroundResource(ResourceHelper.getDrawableId("qp_insert_slide_button"));
        return view;
    }

    public final void dismissDialogs()
    {
        if (dialog != null)
            dialog.dismiss();
        if (toolbox != null)
            toolbox.hideInstantly();
    }

    /**
     * Shared by all instances; volatile makes a write by one thread visible to reads on others.
     */
    static volatile boolean insertInProgress = false;
    
    /**
     * Returns the value just assigned.
     */
    public static boolean setInsertInProgress(boolean newValue)
    {
        return insertInProgress = newValue;
    }
    
    /**
     * Post-decrement returns the old value; e.g. index 5 returns 5 and leaves 4.
     */
    public static int decrementInsertIndex(QPInsertSlideDlg dlg)
    {
        return dlg.insertIndex--;
    }

    public final void show(int insertIndex, View anchorView)
    {
        this.insertIndex = insertIndex;
        this.anchorView = anchorView;
        // Clears the previous table so repeated calls do not stack copies.
        scroller.removeAllViews();
        if (activity.isTablet())
            slidesTable = new CustomTable(this, activity);
        else
            slidesTable = new TableLayout(activity);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams();
        params.height = TableLayout.LayoutParams.WRAP_CONTENT;
        slidesTable.setBackgroundColor(activity.isTablet()? Color.WHITE : Color.LTGRAY);
        int padding = activity.isTablet()? 3 : 1; 

        params.width = TableLayout.LayoutParams.WRAP_CONTENT;
        slidesTable.setLayoutParams(params);
        int collumnCount = 0;
        /**
         * Button duplicating the slide at the insert index
         */
        if (activity.canDuplicateSlide())
        {
            TextView slideThemeName = (TextView) View.inflate(activity, ResourceHelper.getLayoutId("qp_insert_slide_theme_title"), null);
            slideThemeName.setText(ResourceHelper.getStringId("insert_slide_duplicate"));
            slidesTable.addView(slideThemeName);

            TableRow row = null;
            row = new TableRow(activity);

            // render the slide itself as the button image
            RelativeLayout duplicatedSlide = new RelativeLayout(activity);
            // Renders the slide at the insert index onto white at thumbnail size to serve as the
            // button image.
            Bitmap preview = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(preview);
            canvas.drawColor(Color.WHITE);
            Rect previewRect = new Rect(0, 0, thumbnailWidth, thumbnailHeight);
            presentationModel.getSlide(insertIndex).draw(canvas, previewRect, null, false, null);
            if (activity.isTablet())
            {
                Paint borderPaint = new Paint();
                borderPaint.setColor(Color.LTGRAY);
                borderPaint.setStyle(Paint.Style.STROKE);
                // The border is drawn one pixel short of the size so its right and bottom edges
                // fall inside the bitmap.
                previewRect.set(0, 0, thumbnailWidth - 1, thumbnailHeight - 1);
                canvas.drawRect(previewRect, borderPaint);
            }
            ImageView previewImage = new ImageView(activity);
            previewImage.setImageBitmap(preview);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            previewImage.setFocusable(false);
            previewImage.setClickable(false);
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
            duplicatedSlide.setLayoutParams(previewParams);
            duplicatedSlide.addView(previewImage, previewParams);
            duplicatedSlide.setFocusable(true);
            duplicatedSlide.setClickable(true);
            if (!activity.isTablet())
                duplicatedSlide.setBackgroundResource(ResourceHelper.getDrawableId("qp_insert_slide_button"));
            // The duplicate button passes a null theme name and index 0, unlike the theme buttons
            // below.
            duplicatedSlide.setOnClickListener(new GridItemListener(this, activity, presentationModel, null, 0));
            duplicatedSlide.setTag("duplicate_slide_button");

            TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
            rowParams.setMargins(padding, padding, padding, padding);
            row.addView(duplicatedSlide, rowParams);
            row.setTag("duplicate_row_" + 0);
            row.setLayoutParams(new TableRow.LayoutParams(3));
            slidesTable.addView(row);
        }
        /**
         * Create table of the available themes  
         */
        for (SlideTheme theme : (Iterable<SlideTheme>) presentationModel.getThemes())
        {
            TextView slideThemeName = (TextView) View.inflate(activity, ResourceHelper.getLayoutId("qp_insert_slide_theme_title"), null);
            slideThemeName.setText(theme.name);
            slidesTable.addView(slideThemeName);
            // Each theme starts a new row, and i counts entries within the theme only; e.g. seven
            // layouts give rows of 3, 3 and 1, the last button getting index 6.
            collumnCount = 0;
            int i = 0;
            TableRow row = null;

            for (SlideEntry slide : (Iterable<SlideEntry>) theme.entries)
            {
                if (collumnCount == 0)
                {
                    row = new TableRow(activity);
                    row.setTag("");
                    slidesTable.addView(row);
                }

                View inserSlideButton = buildSlideThumbnail(activity, presentationModel, 
                    slide.getShapes(), activity.isTablet());
                // The listener gets the theme name and the entry's position within that theme.
                inserSlideButton.setOnClickListener(new GridItemListener(this, activity, presentationModel, theme.name, i));
                TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
                rowParams.setMargins(padding, padding, padding, padding);
                inserSlideButton.setTag(slide.getName() + "_insert_button");
                row.addView(inserSlideButton, rowParams);
                ++i;
                ++collumnCount;
                if (collumnCount == 3)
                    collumnCount = 0;
            }
        }
        scroller.addView(slidesTable);
        // The tablet toolbox appears next to the anchor view; the phone dialog gets its content
        // and dismiss listener anew on every call.
        if (toolbox != null)
            toolbox.showInstantly(this.anchorView);
        else if (dialog != null)
        {
            dialog.setContentView(contentView);
            dialog.setOnDismissListener(new InsertDismissListener(this));
            dialog.show();
        }
        // Posted on every call, on tablets and phones alike, to run 2000 ms later.
        activity.getUiHandler().postDelayed(new ResetInsertFlagTask(this), 2000);
    }

    public final boolean isShowing()
    {
        // && binds tighter than ||, so this is true when either the dialog or the toolbox is
        // showing.
        return dialog != null && dialog.isShowing() || toolbox != null && toolbox.isShown();
    }
    
    public static int getInsertIndex(QPInsertSlideDlg dlg)
    {
        return dlg.insertIndex;
    }
    
    public static Quickpoint getActivity(QPInsertSlideDlg dlg)
    {
        return dlg.activity;
    }

    public static class CustomTable
        extends TableLayout
    {
        private QPInsertSlideDlg dialog;

        public CustomTable(QPInsertSlideDlg qpInsertSlideDlg, Context context)
        {
            super(context);
            dialog = qpInsertSlideDlg;
        }

        public CustomTable(QPInsertSlideDlg qpInsertSlideDlg, Context context, AttributeSet attrs)
        {
            super(context, attrs);
            dialog = qpInsertSlideDlg;
        }

        /**
         * Re-measures each child with the table's own specs. The width is the widest child's width and
         * the height is the sum, e.g. children of 40, 100 and 100 give 240.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Lets TableLayout measure first, then replaces its result with the sums below.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = 0, height = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, getChildAt(i).getMeasuredWidth());
                height += getChildAt(i).getMeasuredHeight();
            }
            setMeasuredDimension(width, height);
        }

    }

    /**
     * OnClickListener for insertion buttons. Starts the insertion thread
     * and shows a progress dialog for it.
     */
    public static class GridItemListener
        implements View.OnClickListener
    {
        public final QPInsertSlideDlg owner;
        public int position;
        public Quickpoint app;
        public PresentationModel presentation;
        public String themeName;
        public int slideIndex;
        public ProgressTask progressTask;
        /**
         * position and progressTask are not set by the constructor; progressTask is assigned on
         * the first accepted click.
         */
        public GridItemListener(QPInsertSlideDlg owner, Quickpoint app, PresentationModel presentationModel, String themeName, int slideIndex)
        {
            this.owner = owner;
            this.app = app;
            this.themeName = themeName;
            this.slideIndex = slideIndex;
            presentation = presentationModel;
        }

        @Override
        public void onClick(View v)
        {
            // A click while insertInProgress is set does nothing; otherwise the flag is set before
            // anything else, so later clicks are ignored.
            if (!QPInsertSlideDlg.insertInProgress)
            {
                QPInsertSlideDlg.setInsertInProgress(true);
                InsertRunnable task = new InsertRunnable(this);
                // The thread is not started here; it is handed to InsertProgressTask.
                Thread thread = new Thread(task, "insert");
                progressTask = new InsertProgressTask(this, app, app.getString(ResourceHelper.getStringId("inserting_slide")), thread);
                // The progress task is prepared, titled and then started, in that order.
                progressTask.prepare();
                progressTask.setTitle(app.getString(ResourceHelper.getStringId("insert_slide")));
                progressTask.start();
            }
        }
    }
}
