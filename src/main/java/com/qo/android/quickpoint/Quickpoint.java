/*
 * Opens a presentation from the intent's URI into a PresentationModel and keeps the current slide
 * index and the selected shape, which drive the slide view, the thumbnail strip and the format
 * toolbox. Tool ids from the tablet action bar, the phone menu bar and the options menu all go
 * through onToolboxItemClicked. Toolbox tabs call back through apply, setAlignment, setFillType
 * and setFillColor, which change the selected shape and redraw. Model change callbacks are posted
 * to the UI handler, where they rebuild the strip and pick a slide; the undo history is the
 * UndoManager instance, cleared on each open and listened to by whichever bar exists.
 */
package com.qo.android.quickpoint;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.actionbar.QPScrollPopupActionBar;
import com.qo.android.quickpoint.dialogs.QPEditDialog;
import com.qo.android.quickpoint.dialogs.QPFormatFontDlg;
import com.qo.android.quickpoint.dialogs.QPInsertSlideDlg;
import com.qo.android.quickpoint.dialogs.QPShapeFormatDlg;
import com.qo.android.quickpoint.reorder.ReorderView;
import com.qo.android.quickpoint.smtoolbox.QPInsertShapesToolboxTablet;
import com.qo.android.quickpoint.smtoolbox.QPToolboxSmartphone;

import org.apache.poi.EncryptedDocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import unnamed.AlignListener;
import unnamed.FillControl;
import unnamed.FontStyleListener;
import unnamed.FontStyleSettings;
import unnamed.PresentationModel;
import unnamed.ReadOnlyMode;
import unnamed.ShapeHolder;
import unnamed.SlideDialogCallback;
import unnamed.SlideEntry;
import unnamed.SlideListener;
import unnamed.SlideShape;
import unnamed.SlideTheme;
import unnamed.UndoAction;
import unnamed.UndoManager;
import unnamed.ViewLogUtils;

/**
 * The presentation editor, opened with a VIEW intent for a .ppt or .pptx file: the current slide,
 * the strip of slide thumbnails and the editor's tools (insert and sort slides, slide layouts,
 * insert shapes, edit text, format font, paragraph and shape, undo and redo). On a tablet the
 * static action bar holds the tools; on a phone the Menu key opens them in the bottom toolbar. On
 * both the format toolbox is a drag toolbox.
 */
public class Quickpoint extends OfficeActivity
        implements SlideListener, SlideDialogCallback, FontStyleListener, AlignListener, FillControl {

    private static final String TAG = "Quickpoint";

    PresentationModel model;
    /**
     * Index into the model's slides; select and refreshSlide draw this slide.
     */
    int currentSlide;
    /**
     * The selected shape of the current slide, or null; each format callback does nothing while it
     * is null.
     */
    ShapeHolder selection;
    SlideView slideView;
    SlideStrip slideStrip;
    /**
     * Set only on a tablet; when it is null, open creates menuBar instead, so only one of the two
     * bars listens to the undo history.
     */
    QPStaticActionBarControl actionBar;
    QPToolboxSmartphone toolbox;
    QPInsertSlideDlg insertSlideDlg;
    QPInsertShapesToolboxTablet insertShapesToolbox;
    ReorderView reorderView;
    QPScrollPopupActionBar menuBar;
    /**
     * The selection's text when the edit dialog opened, compared in onEditFinished to decide
     * whether an undo step is recorded.
     */
    String textBeforeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("quickpoint_main"));
        ViewLogUtils.setActivity(this);
        slideView = (SlideView) findViewById(ResourceHelper.getViewId("qp_slide_view"));
        slideStrip = (SlideStrip) findViewById(ResourceHelper.getViewId("qp_slide_strip"));
        reorderView = (ReorderView) findViewById(ResourceHelper.getViewId("qp_reorder_view"));
        // A tablet has a smallest width of at least 600dp; the static bar must exist before open
        // runs, since open picks the bar to register by whether it is set.
        if (isTablet()) {
            actionBar = new QPStaticActionBarControl(this);
        }
        // The toolbox is built on both screen kinds and its tabs report back to this activity; it
        // starts hidden and opens with the format tool.
        toolbox = new QPToolboxSmartphone(this, 10);
        toolbox.fontTab.styleListener = this;
        toolbox.extSettings.paragraphTab.formatListener = this;
        toolbox.shapeTab.fillControl = this;
        toolbox.hideToolbox();
        // A missing URI finishes the activity at once; a failed open shows an error dialog that
        // finishes it on OK.
        open(getIntent().getData());
    }

    @Override
    protected void onDestroy() {
        if (actionBar != null) {
            // UndoManager is reached through getInstance, so the listeners added in open are
            // removed from that instance here.
            UndoManager.getInstance().removeUndoRedoAvailabilityListener(actionBar);
        }
        if (menuBar != null) {
            UndoManager.getInstance().removeUndoRedoAvailabilityListener(menuBar);
            UndoManager.getInstance().removeUndoActionListener(menuBar.undoListener);
        }
        super.onDestroy();
    }

    private void open(Uri uri) {
        if (uri == null) {
            finish();
            return;
        }
        // A file URI is read straight from its path, any other scheme through the content
        // resolver; try-with-resources closes the stream whether or not reading succeeds.
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(new File(uri.getPath()))
                : getContentResolver().openInputStream(uri)) {
            model = PresentationModel.open(in);
        } catch (EncryptedDocumentException e) {
            showError("qp_protected_file");
            // Returning leaves model null, so onToolboxItemClicked refuses every tool while the
            // error dialog shows.
            return;
        } catch (Exception e) {
            Log.e(TAG, "open " + uri, e);
            showError("qp_open_failed");
            return;
        }
        model.addSlideListener(this);
        // Clearing drops undo steps from any earlier document, and the tablet bar's Undo and Redo
        // then start disabled.
        UndoManager.getInstance().clear();
        if (actionBar != null) {
            UndoManager.getInstance().addUndoRedoAvailabilityListener(actionBar);
            actionBar.onUndoAvailable(false);
            actionBar.onRedoAvailable(false);
        } else {
            // On a phone the scrolling popup bar is anchored to the slide view and runs the same
            // tool handler as the options menu.
            menuBar = new QPScrollPopupActionBar(slideView, this::onToolboxItemClicked);
            UndoManager.getInstance().addUndoRedoAvailabilityListener(menuBar);
        }
        setTitle(uri.getLastPathSegment());
        reorderView.reorderHost = model;
        slideStrip.setModel(this, model);
        // Opens at the first slide with nothing selected.
        showSlide(0);
    }

    private void showError(String message) {
        // Not cancelable, so OK is the only way out, and it finishes the activity.
        new AlertDialog.Builder(this)
                .setMessage(ResourceHelper.getStringId(message))
                .setPositiveButton(android.R.string.ok, (d, which) -> finish())
                .setCancelable(false)
                .show();
    }

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean canDuplicateSlide() {
        // Only a presentation with at least one slide has one to duplicate.
        return model.getSlideCount() > 0;
    }

    public Handler getUiHandler() {
        return getHandler();
    }

    public PresentationModel getModel() {
        return model;
    }

    public int getCurrentSlide() {
        return currentSlide;
    }

    public ShapeHolder getSelection() {
        return selection;
    }

    /** Makes the slide at index the current one; no shape is selected on it. */
    public void showSlide(int index) {
        currentSlide = index;
        // select(null) redraws the view on the new slide and disables the paragraph tab.
        select(null);
    }

    /** Selects a shape of the current slide (null for none) and shows its format in the toolbox. */
    public void select(ShapeHolder shape) {
        selection = shape;
        // The view redraws on every selection, even when the same shape is selected again.
        slideView.setSlide(this, model, currentSlide, shape);
        toolbox.shapeTab.setShape(shape);
        FontStyleSettings font = shape != null ? shape.getFontStyle() : null;
        // Without a font style (or without a shape) only the paragraph tab is disabled; the font
        // tab keeps what it showed.
        if (font != null) {
            toolbox.fontTab.showSettings(font);
            toolbox.extSettings.paragraphTab.setAlignment(shape.getHorizontalAlignment(), shape.getVerticalAlignment());
        } else {
            toolbox.extSettings.paragraphTab.setEnabledState(false);
        }
    }

    private void refreshSlide() {
        // Redraws the slide view and this slide's thumbnail without changing the selection or the
        // toolbox.
        slideView.setSlide(this, model, currentSlide, selection);
        slideStrip.refresh(currentSlide);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceHelper.getLayoutId("quickpoint_menu"), menu);
        return true;
    }

    /** Undo and Redo are enabled as the undo history allows. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem undo = menu.findItem(ResourceHelper.getMenuItemId("menu_quickpoint_undo"));
        MenuItem redo = menu.findItem(ResourceHelper.getMenuItemId("menu_quickpoint_redo"));
        // findItem returns null when the menu lacks the item, so each is checked before use.
        if (undo != null) {
            undo.setEnabled(UndoManager.getInstance().canUndo());
        }
        if (redo != null) {
            redo.setEnabled(UndoManager.getInstance().canRedo());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** On a phone, Menu opens the toolbar of the editor's menu; with it open, Menu or Back closes it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a phone has menuBar, so on a tablet every key goes to the default handling.
        if (menuBar != null && onMenuBarKey(menuBar, "quickpoint_menu", keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** On rotation an open toolbar takes the new screen width and its submenu closes. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (menuBar != null && menuBar.isActive()) {
            menuBar.onConfigurationChanged();
            menuBar.update();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default handling runs only when the tool handler returns false.
        return onToolboxItemClicked(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /** Runs the tool of a menu or action bar item. */
    public boolean onToolboxItemClicked(int id) {
        // No model (the open failed or has not run) or read-only mode turns every tool off and
        // reports the id as not handled.
        if (model == null || ReadOnlyMode.isReadOnly()) {
            return false;
        }
        if (id == ResourceHelper.getMenuItemId("menu_quickpoint_undo")) {
            UndoManager.getInstance().undo();
        } else if (id == ResourceHelper.getMenuItemId("menu_quickpoint_redo")) {
            UndoManager.getInstance().redo();
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_insert_slide")) {
            // The insert-slide dialog and the insert-shapes toolbox are built on first use and
            // reused after that.
            if (insertSlideDlg == null) {
                insertSlideDlg = new QPInsertSlideDlg(this, model);
            }
            insertSlideDlg.show(currentSlide, slideView);
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_layouts")) {
            showLayouts();
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_sort")) {
            showSorter(true);
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_insert_shape")) {
            if (insertShapesToolbox == null) {
                insertShapesToolbox = new QPInsertShapesToolboxTablet(this, model.isNewVersion(), slideView);
            }
            insertShapesToolbox.toolbox.showInstantly(insertShapesToolbox.anchorView);
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_format")) {
            toolbox.openToolbox();
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_edit_text") && selection != null && selection.hasText()) {
            // Saved before the dialog opens so onEditFinished can tell whether the text changed.
            textBeforeEdit = selection.getText();
            new QPEditDialog(this, selection, this, selection.getText()).show();
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_font") && selection != null && selection.hasText()) {
            new QPFormatFontDlg(this, selection.getFontStyle()).show();
        } else if (id == ResourceHelper.getMenuItemId("qp_menu_shape") && selection != null) {
            new QPShapeFormatDlg(this, selection.getFill().color).show();
        } else {
            return false;
        }
        return true;
    }

    /** The list of slide layouts by master; a layout picked is inserted as a new slide. */
    private void showLayouts() {
        SlideLayoutListAdapter adapter = new SlideLayoutListAdapter(this);
        RectF size = model.getSlideSize();
        // Scales slide units to a thumbnail MAX_THUMBNAIL_SIZE wide; the height follows the
        // slide's aspect.
        float scale = QPInsertSlideDlg.MAX_THUMBNAIL_SIZE / size.width();
        // Shape bounds of the newer format are divided by 12700 before scaling and older ones are
        // used as they are; the division is on ints, so a left of 31750 becomes 2 before scaling.
        int divider = model.isNewVersion() ? 12700 : 1;
        List<SlideTheme> themes = model.getThemes();
        for (SlideTheme theme : themes) {
            // A row with no entry or thumbnail heads each theme, followed by one row for each of
            // its layouts.
            adapter.add(null, null, theme.name);
            for (SlideEntry entry : theme.entries) {
                // RGB_565 has no alpha, so the white fill below gives the background.
                Bitmap thumbnail = Bitmap.createBitmap(QPInsertSlideDlg.MAX_THUMBNAIL_SIZE, (int) (size.height() * scale), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(thumbnail);
                canvas.drawColor(0xFFFFFFFF);
                Paint paint = new Paint();
                paint.setColor(0xFF63ADC6);
                for (Object shape : entry.getShapes()) {
                    Rect bounds = ((SlideShape) shape).bounds;
                    canvas.drawRect(bounds.left / divider * scale, bounds.top / divider * scale,
                            bounds.right / divider * scale, bounds.bottom / divider * scale, paint);
                }
                adapter.add(entry, thumbnail, entry.getName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(ResourceHelper.getStringId("qp_slide_layouts")).setView(list).show();
        list.setOnItemClickListener((parent, view, position, id) -> {
            SlideEntry entry = (SlideEntry) adapter.getItem(position);
            for (SlideTheme theme : themes) {
                // The picked entry is matched back to its theme so the model gets the theme name
                // and the layout's index within it; the slide goes in at the current index.
                if (theme.entries.contains(entry)) {
                    try {
                        model.insertSlide(currentSlide, theme.name, theme.entries.indexOf(entry));
                    } catch (Exception e) {
                        // A failed insert is only logged, and the dialog still closes.
                        Log.e(TAG, "insert slide", e);
                    }
                }
            }
            dialog.dismiss();
        });
    }

    /** Shows (or hides) the slide sorter: long press a slide and drag it to its new place. */
    public void showSorter(boolean show) {
        // The sorter is the reorder view's parent, and its visibility is what isSorterShown reads.
        View sorter = (View) reorderView.getParent();
        // Old items are always removed, so hiding frees the thumbnails and showing rebuilds them
        // in the model's current order.
        reorderView.removeAllViews();
        reorderView.itemViews.clear();
        if (show) {
            RectF size = model.getSlideSize();
            int width = 2 * SlideStrip.THUMBNAIL_WIDTH;
            // Thumbnails are twice the strip width, with the height from the slide's aspect: a 4:3
            // slide and a strip width of 100 give 200 by 150.
            int height = (int) (width * size.height() / size.width());
            for (int i = 0; i < model.getSlideCount(); i++) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                model.getSlide(i).draw(new Canvas(bitmap), new Rect(0, 0, width, height), null, true, null);
                ImageView item = new ImageView(this);
                item.setImageBitmap(bitmap);
                item.setPadding(8, 8, 8, 8);
                // Each row is the thumbnail height plus 16 for the 8-pixel padding above and
                // below.
                reorderView.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height + 16));
                reorderView.itemViews.add(item);
            }
        }
        sorter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isSorterShown() {
        return ((View) reorderView.getParent()).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the sorter, then the toolbox, and only then leaves the activity.
        if (isSorterShown()) {
            showSorter(false);
        } else if (toolbox.isToolboxShown()) {
            toolbox.hideToolbox();
        } else {
            super.onBackPressed();
        }
    }

    /** Adds a shape of the preset named key to the current slide and selects it. */
    public void insertShape(String key) {
        // Selecting the new shape redraws the slide with it and loads its format into the toolbox.
        select(model.insertShape(currentSlide, key));
    }

    /** A dialog closed; with refresh, the slide is drawn again. */
    public void onDialogClosed(boolean refresh) {
        if (refresh) {
            refreshSlide();
        }
    }

    /** The text of the selected shape was edited: the edit goes to the undo history. */
    @Override
    public void onEditFinished() {
        // Selecting the same shape again redraws the view and reloads its format into the toolbox.
        select(selection);
        refreshSlide();
        // The shape and both texts are captured now, so undo and redo act on this shape even after
        // the selection moves.
        ShapeHolder shape = selection;
        String before = textBeforeEdit;
        String after = shape.getText();
        // An unchanged text records no undo step.
        if (!after.equals(before)) {
            UndoManager.getInstance().add(new UndoAction() {
                @Override
                public void undo() {
                    // Undo and redo set the text directly and redraw; they do not pass through
                    // onEditFinished, so they add no new step.
                    shape.setText(before);
                    refreshSlide();
                }

                @Override
                public void redo() {
                    shape.setText(after);
                    refreshSlide();
                }
            });
        }
    }

    @Override
    public void apply(FontStyleSettings settings) {
        // Each format callback does nothing without a selection, otherwise changes the shape and
        // redraws the slide and its thumbnail; none of them records an undo step.
        if (selection != null) {
            selection.apply(settings);
            refreshSlide();
        }
    }

    @Override
    public void setAlignment(String h, String v) {
        if (selection != null) {
            selection.setAlignment(h, v);
            refreshSlide();
        }
    }

    @Override
    public void setFillType(int type) {
        if (selection != null) {
            selection.setFillType(type);
            refreshSlide();
        }
    }

    @Override
    public void setFillColor(int color) {
        if (selection != null) {
            selection.setFillColor(color);
            refreshSlide();
        }
    }

    // The model tells of its changes on the thread that made them: the views follow on the UI thread.

    @Override
    public void onItemInserted(int idx) {
        // An insert rebuilds the strip and moves to the new slide.
        getUiHandler().post(() -> {
            slideStrip.setModel(this, model);
            showSlide(idx);
        });
    }

    @Override
    public void onItemRemoved(int idx) {
        getUiHandler().post(() -> {
            slideStrip.setModel(this, model);
            // The current index stays if it is still valid, otherwise the last slide is shown:
            // removing the last of 5 slides while on index 4 shows index 3.
            showSlide(Math.min(currentSlide, model.getSlideCount() - 1));
        });
    }

    @Override
    public void onRangeMoved(int from, int to) {
        getUiHandler().post(() -> {
            slideStrip.setModel(this, model);
            // An open sorter is rebuilt so its order matches the model's.
            if (isSorterShown()) {
                showSorter(true);
            }
            showSlide(to);
        });
    }

    @Override
    public void onRangeChanged(int first, int count) {
        getUiHandler().post(() -> {
            // Only the changed thumbnails, first to first + count - 1, are redrawn; the slide view
            // is just invalidated.
            for (int i = first; i < first + count; i++) {
                slideStrip.refresh(i);
            }
            slideView.invalidate();
        });
    }
}
