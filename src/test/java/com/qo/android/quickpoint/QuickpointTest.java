/*
 * Runs the presentation editor, Quickpoint, under Robolectric by opening files the tests write
 * with Apache POI: PPTX decks with one text box per slide, and binary PPT files, optionally
 * password protected. Each test builds the activity from a VIEW intent, then drives it through
 * menu clicks, touches dispatched to views or the window's decor view, and dialogs found through
 * ShadowDialog. Background work is awaited by waitFor, which sleeps and idles the main looper in
 * turn. Slide text is read back at slide point (60, 60), inside the box every created slide gets,
 * so it shows which slide ended up where after inserts and reorders.
 */
package com.qo.android.quickpoint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.quickpoint.dialogs.QPInsertSlideDlg;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.SimpleShape;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.sl.usermodel.TextShape;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.PresentationModel;
import unnamed.ShapeHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The presentation editor's jobs, each from the VIEW intent the dispatcher sends for a file.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickpointTest {

    /**
     * MIME type sent with the PPTX file in the VIEW intent.
     */
    public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes deck.pptx with the given number of slides, each holding one text box at (50, 50), 400
     * by 100, reading "Slide n" with n counted from 1; TemporaryFolder.newFile throws if the name
     * already exists, so a test can call this once.
     */
    public File pptx(int slides) throws Exception {
        File file = folder.newFile("deck.pptx");
        try (XMLSlideShow show = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < slides; i++) {
                XSLFSlide slide = show.createSlide();
                XSLFTextBox box = slide.createTextBox();
                box.setAnchor(new Rectangle(50, 50, 400, 100));
                box.setText("Slide " + (i + 1));
            }
            show.write(out);
        }
        return file;
    }

    static final String PPT = "application/vnd.ms-powerpoint";

    /**
     * Writes a two-slide binary PPT; a non-null password is set as POI's current user password so
     * the file is written encrypted, and the names differ so a plain and a locked file can share
     * one folder.
     */
    File ppt(String password) throws Exception {
        File file = folder.newFile(password == null ? "plain.ppt" : "locked.ppt");
        Biff8EncryptionKey.setCurrentUserPassword(password);
        try (HSLFSlideShow show = new HSLFSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 2; i++) {
                HSLFTextBox box = show.createSlide().createTextBox();
                box.setAnchor(new Rectangle(50, 50, 400, 100));
                box.setText("Slide " + (i + 1));
            }
            show.write(out);
        } finally {
            // POI keeps this password per thread, so it is cleared in finally to keep later writes
            // and reads unencrypted.
            Biff8EncryptionKey.setCurrentUserPassword(null);
        }
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the worker thread and then the UI thread finish. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, about five seconds in all; the final assertion
        // fails the test if the condition never became true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void menu(Quickpoint quickpoint, String item) {
        // The assertion requires the activity to report the menu item as handled.
        assertTrue(shadowOf(quickpoint).clickMenuItem(ResourceHelper.getMenuItemId(item)));
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the event comes from a pool,
        // so it is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps the current slide at (x, y) in slide points, through the window. */
    static void tapSlide(Quickpoint quickpoint, float x, float y) {
        SlideView view = quickpoint.slideView;
        android.graphics.RectF size = quickpoint.getModel().getSlideSize();
        // The slide is fitted at the smaller of the two scales and centred, so a slide point maps
        // to the view's window position plus half the unused margin plus the point times the
        // scale; a 720 by 540 slide in a 1440 by 900 view gets scale 1.667, margins 120 and 0, so
        // (60, 60) lands 220 and 100 pixels from the view's corner.
        float scale = Math.min(view.getWidth() / size.width(), view.getHeight() / size.height());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap goes to the decor view so it travels the window's normal touch dispatch rather
        // than reaching the slide view directly.
        tap(quickpoint.getWindow().getDecorView(), at[0] + (view.getWidth() - size.width() * scale) / 2 + x * scale,
                at[1] + (view.getHeight() - size.height() * scale) / 2 + y * scale);
    }

    static String text(Quickpoint quickpoint, int slide) {
        // Point (60, 60) lies in the text box every generated slide gets, so this returns that
        // slide's text.
        return quickpoint.getModel().getSlide(slide).findShapeAt(60, 60).getText();
    }

    static View byTag(View root, Object tag) {
        return root.findViewWithTag(tag);
    }

    /**
     * Targets Quickpoint directly with the file's URI and MIME type; setup runs the activity
     * through its start-up lifecycle before the looper is idled.
     */
    Quickpoint open(File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime)
                .setClassName(RuntimeEnvironment.getApplication(), Quickpoint.class.getName());
        Quickpoint quickpoint = Robolectric.buildActivity(Quickpoint.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return quickpoint;
    }

    @Test
    public void openShowsThumbnailsAndScrollingLoadsThem() throws Exception {
        Quickpoint quickpoint = open(pptx(12), PPTX);
        SlideStrip strip = quickpoint.slideStrip;
        // One thumbnail view exists per slide, but only those near the visible part are loaded: at
        // first the first is loaded and the last is not.
        assertEquals(12, strip.container.getChildCount());
        assertTrue(strip.isLoaded(0));
        assertFalse(strip.isLoaded(11));
        assertEquals(0, quickpoint.getCurrentSlide());
        // Scrolling to the far end loads the last thumbnail, unloads the first and makes the last
        // slide current.
        strip.scrollTo(strip.container.getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.isLoaded(11));
        assertFalse(strip.isLoaded(0));
        assertEquals(11, quickpoint.getCurrentSlide());
    }

    @Test
    public void insertSlideFromLayoutOrDuplicateOnceAtATime() throws Exception {
        Quickpoint quickpoint = open(pptx(2), PPTX);
        menu(quickpoint, "qp_menu_insert_slide");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        View layoutButton = byTag(root, "Title and Content_insert_button");
        assertNotNull(layoutButton);
        layoutButton.performClick();
        // Clicked twice on purpose: only one slide may be added, so the count must end at 3, not
        // 4.
        layoutButton.performClick();
        waitFor(() -> !dialog.isShowing() && quickpoint.slideStrip.container.getChildCount() >= 3);
        assertEquals(3, quickpoint.getModel().getSlideCount());
        // The new slide goes in after the current slide 0, at index 1, pushing the old second
        // slide to index 2.
        assertEquals(1, quickpoint.getCurrentSlide());
        assertEquals("Slide 2", text(quickpoint, 2));

        // Duplicating from slide 2 puts a copy of its text at index 3 and makes the copy current.
        quickpoint.showSlide(2);
        menu(quickpoint, "qp_menu_insert_slide");
        byTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "duplicate_slide_button").performClick();
        waitFor(() -> quickpoint.slideStrip.container.getChildCount() == 4);
        assertEquals("Slide 2", text(quickpoint, 3));
        assertEquals(3, quickpoint.getCurrentSlide());
    }

    @Test
    public void slideLayoutListByMasterInsertsTheLayoutPicked() throws Exception {
        Quickpoint quickpoint = open(pptx(1), PPTX);
        menu(quickpoint, "qp_menu_layouts");
        // Reads the list from the AlertDialog when it has one, otherwise searches the dialog's
        // view tree for the first ListView.
        ListView list = (ListView) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                ? ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                : findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        SlideLayoutListAdapter adapter = (SlideLayoutListAdapter) list.getAdapter();
        // Position 0 is the master's header row: it has no item, cannot be picked and shows the
        // master's name.
        assertNull(adapter.getItem(0));
        assertFalse(adapter.isEnabled(0));
        View header = adapter.getView(0, null, list);
        assertEquals("Office Theme", ((TextView) header.findViewById(ResourceHelper.getViewId("master_text_item"))).getText().toString());
        int blank = -1;
        // Scans the entries after the header for the layout named Blank; if several match the last
        // wins, and blank stays -1 when none does.
        for (int i = 1; i < adapter.getCount(); i++) {
            if ("Blank".equals(((unnamed.SlideEntry) adapter.getItem(i)).getName())) {
                blank = i;
            }
        }
        list.performItemClick(null, blank, blank);
        waitFor(() -> quickpoint.slideStrip.container.getChildCount() == 2);
        // The Blank layout gives the new slide no shape at (60, 60).
        assertNull(quickpoint.getModel().getSlide(1).findShapeAt(60, 60));
    }

    /**
     * Depth-first search returning the first ListView in child order, or null when the tree has
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void reorderSlidesByLongPressAndDrag() throws Exception {
        Quickpoint quickpoint = open(pptx(3), PPTX);
        menu(quickpoint, "qp_menu_sort");
        assertTrue(quickpoint.isSorterShown());
        com.qo.android.quickpoint.reorder.ReorderView sorter = quickpoint.reorderView;
        assertEquals(3, sorter.itemViews.size());
        // The item height sets the drag distances below, so the sorter must already be laid out.
        int height = ((View) sorter.itemViews.get(0)).getHeight();
        assertTrue(height > 0);
        // Holding a second in the first item's middle starts the drag; three moves of 0.4 item
        // heights each and a release at 1.2 heights below the start carry it past the second item.
        touch(sorter, MotionEvent.ACTION_DOWN, 20, height / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        for (int step = 1; step <= 3; step++) {
            touch(sorter, MotionEvent.ACTION_MOVE, 20, height / 2f + step * height * 0.4f);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        touch(sorter, MotionEvent.ACTION_UP, 20, height / 2f + 1.2f * height);
        // After the drop the first slide sits at index 1 and is current; the other two keep their
        // relative order.
        waitFor(() -> quickpoint.getCurrentSlide() == 1);
        assertEquals("Slide 1", text(quickpoint, 1));
        assertEquals("Slide 2", text(quickpoint, 0));
        assertEquals("Slide 3", text(quickpoint, 2));
    }

    @Test
    public void reorderAfterScrollingDragsTheSlidePressed() throws Exception {
        Quickpoint quickpoint = open(pptx(6), PPTX);
        menu(quickpoint, "qp_menu_sort");
        com.qo.android.quickpoint.reorder.ReorderView sorter = quickpoint.reorderView;
        // The fourth item is pressed after its container is scrolled down by two item heights, and
        // touches go through the window at the item's on-screen position, so the sorter must
        // account for the scroll to drag that slide.
        View pressed = (View) sorter.itemViews.get(3);
        int height = pressed.getHeight();
        ((View) sorter.getParent()).scrollTo(0, 2 * height);
        idle();
        View window = quickpoint.getWindow().getDecorView();
        int[] at = new int[2];
        pressed.getLocationInWindow(at);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + height / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        for (int step = 1; step <= 3; step++) {
            touch(window, MotionEvent.ACTION_MOVE, at[0] + 20, at[1] + height / 2f + step * height * 0.4f);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        touch(window, MotionEvent.ACTION_UP, at[0] + 20, at[1] + height / 2f + 1.2f * height);
        // Dragged past one item, Slide 4 moves from index 3 to 4 and Slide 5 takes index 3.
        waitFor(() -> quickpoint.getCurrentSlide() == 4);
        assertEquals("Slide 4", text(quickpoint, 4));
        assertEquals("Slide 5", text(quickpoint, 3));
    }

    @Test
    public void editTextDialogOkHandsTextOverCancelCloses() throws Exception {
        Quickpoint quickpoint = open(pptx(1), PPTX);
        // Selects the text box first; the edit text dialog opens with its current text.
        tapSlide(quickpoint, 60, 60);
        assertNotNull(quickpoint.getSelection());
        menu(quickpoint, "qp_menu_edit_text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText input = (android.widget.EditText) findByClass(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        assertEquals("Slide 1", input.getText().toString());
        input.setText("Changed");
        // Cancel must close the dialog and leave the slide text unchanged even though the input
        // was edited.
        findButton(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(android.R.string.cancel)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Slide 1", text(quickpoint, 0));

        menu(quickpoint, "qp_menu_edit_text");
        dialog = ShadowDialog.getLatestDialog();
        input = (android.widget.EditText) findByClass(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        input.setText("Changed");
        // OK closes the dialog and writes the edited text into the shape.
        findButton(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(android.R.string.ok)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Changed", text(quickpoint, 0));
    }

    /**
     * Depth-first search for the first view of the given type, the root included; null when there
     * is none.
     */
    public static View findByClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches a Button whose text equals the given string exactly, searching depth-first from the
     * root; null when none matches.
     */
    public static View findButton(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the colour ring of the latest colour picker at its right (red), or only its centre. */
    static void pickColor(boolean red) {
        ColorPickerDlg picker = (ColorPickerDlg) ShadowDialog.getLatestDialog();
        if (red) {
            // The ring tap right of the centre picks red; the centre tap follows in both cases and
            // must close the picker, so with red false the colour it opened with is kept.
            tap(picker.pickerView, 184, 100);
        }
        tap(picker.pickerView, 100, 100);
        assertFalse(picker.isShowing());
    }

    @Test
    public void fontAndShapeDialogsPickColourPresetToCurrent() throws Exception {
        Quickpoint quickpoint = open(pptx(1), PPTX);
        tapSlide(quickpoint, 60, 60);
        // Gives the selected text a green font first, so the picker opens at green and closing it
        // untouched keeps green after OK.
        unnamed.FontStyleSettings green = new unnamed.FontStyleSettings();
        green.color = 0x00FF00;
        quickpoint.getSelection().apply(green);
        String colour = quickpoint.getString(ResourceHelper.getStringId("qp_font_color"));
        menu(quickpoint, "qp_menu_font");
        AlertDialog font = (AlertDialog) ShadowDialog.getLatestDialog();
        findButton(font.getWindow().getDecorView(), colour).performClick();
        pickColor(false);
        font.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Integer.valueOf(0x00FF00), quickpoint.getSelection().getFontStyle().color);

        menu(quickpoint, "qp_menu_shape");
        AlertDialog shape = (AlertDialog) ShadowDialog.getLatestDialog();
        findButton(shape.getWindow().getDecorView(), quickpoint.getString(ResourceHelper.getStringId("qp_fill_color"))).performClick();
        // For the fill the ring tap picks red, which OK stores as the fill of the shape at (60,
        // 60).
        pickColor(true);
        shape.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Integer.valueOf(0xFF0000), quickpoint.getModel().getSlide(0).findShapeAt(60, 60).getFill().color);
    }

    @Test
    public void phoneToolboxFormatsFontParagraphAndShape() throws Exception {
        Quickpoint quickpoint = open(pptx(1), PPTX);
        menu(quickpoint, "qp_menu_format");
        assertTrue(quickpoint.toolbox.isToolboxOpened());
        View alignGrid = quickpoint.findViewById(ResourceHelper.getViewId("align_tab_view"));
        // The alignment grid starts disabled because nothing is selected; selecting the text box
        // enables it.
        assertFalse(alignGrid.isEnabled());
        tapSlide(quickpoint, 60, 60);
        assertTrue(alignGrid.isEnabled());
        unnamed.FontFormatTab font = quickpoint.toolbox.fontTab;

        font.boldCheckBox.performClick();
        font.fontSizeText.performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first entry of the size list and then of the face list; these are expected to
        // be 8 pt and Arial.
        sizes.getListView().performItemClick(null, 0, 0);
        font.fontFaceText.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        unnamed.FontStyleSettings style = quickpoint.getSelection().getFontStyle();
        assertTrue(style.bold);
        assertEquals(8.0, style.size, 0);
        assertEquals("Arial", style.face);

        // The paragraph tab is made visible and the grid given a 90 by 90 frame, so a tap at (80,
        // 80), in its bottom right, sets right and bottom alignment.
        quickpoint.toolbox.extSettings.paragraphTab.rootView.setVisibility(View.VISIBLE);
        alignGrid.layout(0, 0, 90, 90);
        tap(alignGrid, 80, 80);
        assertEquals("r", quickpoint.getSelection().getHorizontalAlignment());
        assertEquals("b", quickpoint.getSelection().getVerticalAlignment());

        // A fill colour is set first so the no-fill button has something to clear; afterwards the
        // shape's fill colour is null.
        quickpoint.getSelection().setFillColor(0x123456);
        quickpoint.toolbox.shapeTab.noFillButton.performClick();
        assertNull(quickpoint.getModel().getSlide(0).findShapeAt(60, 60).getFill().color);

        // A tap away from the text box clears the selection and disables the grid again.
        tapSlide(quickpoint, 700, 500);
        assertNull(quickpoint.getSelection());
        assertFalse(alignGrid.isEnabled());
    }

    /**
     * The qualifiers give a screen at least 600dp wide, 1024 by 768 dp, so the tablet action bar
     * and toolboxes are used.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletInsertSlideAndShapeFromToolboxesAndClose() throws Exception {
        Quickpoint quickpoint = open(pptx(1), PPTX);
        ViewGroup bar = quickpoint.actionBar.bar;
        View undo = bar.findViewById(ResourceHelper.getMenuItemId("menu_quickpoint_undo"));
        View redo = bar.findViewById(ResourceHelper.getMenuItemId("menu_quickpoint_redo"));
        // Undo starts disabled; an edit through the bar's text button enables it, and undoing that
        // edit disables undo and enables redo.
        assertFalse(undo.isEnabled());
        tapSlide(quickpoint, 60, 60);
        findButton(bar, quickpoint.getString(ResourceHelper.getStringId("qp_edit_text"))).performClick();
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) findByClass(editor, android.widget.EditText.class)).setText("Changed");
        findButton(editor, quickpoint.getString(android.R.string.ok)).performClick();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        findButton(bar, quickpoint.getString(ResourceHelper.getStringId("insert_slide"))).performClick();
        idle();
        View slideToolbox = quickpoint.findViewById(ResourceHelper.getViewId("tablet_insert_slide_toolbox"));
        assertTrue(slideToolbox.isShown());
        View fullRow = byTag(slideToolbox, "Title Slide_insert_button");
        View table = (View) fullRow.getParent().getParent();
        // The table holding the layout rows must be at least as wide as one row, so the row of
        // layout buttons fits.
        assertTrue(table.getMeasuredWidth() >= ((View) fullRow.getParent()).getMeasuredWidth());
        // Duplicating closes the toolbox and adds a copy of slide 1 at index 1.
        byTag(slideToolbox, "duplicate_slide_button").performClick();
        waitFor(() -> quickpoint.slideStrip.container.getChildCount() == 2);
        assertFalse(slideToolbox.isShown());
        assertEquals("Slide 1", text(quickpoint, 1));

        findButton(bar, quickpoint.getString(ResourceHelper.getStringId("insert_shapes"))).performClick();
        idle();
        View toolbox = quickpoint.findViewById(ResourceHelper.getViewId("tablet_insert_shapes_toolbox"));
        assertTrue(toolbox.isShown());
        // Shape categories are tagged by number; tag 4 must exist, and tag 1 opens the category
        // holding the rounded rectangle.
        assertNotNull(byTag(toolbox, 4));
        byTag(toolbox, 1).performClick();
        View roundRect = toolbox.findViewById(ResourceHelper.getViewId("quickpoint_insert_shape_rectangles_2"));
        roundRect.performClick();
        idle();
        assertFalse(toolbox.isShown());
        ShapeHolder inserted = quickpoint.getSelection();
        // ShapeHolder keeps its POI shape in a private field, read by reflection to check the
        // inserted shape's type.
        java.lang.reflect.Field field = ShapeHolder.class.getDeclaredField("shape");
        field.setAccessible(true);
        assertEquals(ShapeType.ROUND_RECT, ((SimpleShape<?, ?>) field.get(inserted)).getShapeType());
        // The selection's fill must match the shape found at (360, 270) on the current slide,
        // where the new shape is expected to lie.
        assertEquals(inserted.getFill().color, quickpoint.getModel().getSlide(quickpoint.getCurrentSlide()).findShapeAt(360, 270).getFill().color);

        findButton(bar, quickpoint.getString(ResourceHelper.getStringId("qp_format"))).performClick();
        assertTrue(quickpoint.toolbox.isToolboxOpened());

        // Scrolling the bar fully right must bring the close button wholly into view, its visible
        // width equal to its full width; clicking it finishes the activity.
        View close = quickpoint.findViewById(ResourceHelper.getViewId("qp_action_close"));
        ((android.widget.HorizontalScrollView) bar.getParent()).fullScroll(View.FOCUS_RIGHT);
        idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(close.getGlobalVisibleRect(shown));
        assertEquals(close.getWidth(), shown.width());
        close.performClick();
        assertTrue(quickpoint.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theToolboxColourButtonShowsItsSquareBelowItsLabel() throws Exception {
        // The file goes through LormelioDispatcher, and the intent it starts next builds the
        // editor, so the editor is checked as the dispatcher launches it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pptx(1)), PPTX)
                .setClassName(RuntimeEnvironment.getApplication(), com.qo.android.lormelio.LormelioDispatcher.class.getName());
        Intent editor = shadowOf(Robolectric.buildActivity(com.qo.android.lormelio.LormelioDispatcher.class, view).setup().get()).getNextStartedActivity();
        Quickpoint quickpoint = Robolectric.buildActivity(Quickpoint.class, editor).setup().get();
        idle();
        menu(quickpoint, "qp_menu_format");
        tapSlide(quickpoint, 60, 60);
        View colour = quickpoint.toolbox.fontTab.colorView;
        colour.performClick();
        pickColor(true);
        // Draws the colour view on white in native graphics mode, then scans every pixel: opaque
        // red marks the colour square, whose topmost row is kept, and any pixel with red and green
        // both under 100 counts as label text, whose lowest row is kept.
        Bitmap shown = Bitmap.createBitmap(colour.getWidth(), colour.getHeight(), Bitmap.Config.ARGB_8888);
        shown.eraseColor(android.graphics.Color.WHITE);
        colour.draw(new Canvas(shown));
        int labelBottom = -1;
        int squareTop = shown.getHeight();
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int pixel = shown.getPixel(x, y);
                if (pixel == 0xFFFF0000) {
                    squareTop = Math.min(squareTop, y);
                } else if (android.graphics.Color.red(pixel) < 100 && android.graphics.Color.green(pixel) < 100) {
                    labelBottom = y;
                }
            }
        }
        // Both must be found, and the last label row must lie above the first square row.
        assertTrue(labelBottom + " < " + squareTop, labelBottom >= 0 && labelBottom < squareTop && squareTop < shown.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShapeTabKeepsBothButtonsInTheirRow() throws Exception {
        Quickpoint quickpoint = open(pptx(1), PPTX);
        menu(quickpoint, "qp_menu_format");
        tapSlide(quickpoint, 60, 60);
        View decor = quickpoint.getWindow().getDecorView();
        View tab = findButton(decor, quickpoint.getString(ResourceHelper.getStringId("sm_tbox_tab_shape")));
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        // The shape tab is tapped through the window at its centre, so the touch path is what
        // switches tabs.
        tap(decor, at[0] + tab.getWidth() / 2f, at[1] + tab.getHeight() / 2f);
        View row = quickpoint.toolbox.shapeTab.view;
        assertTrue(row.isShown());
        for (View button : new View[] {quickpoint.toolbox.shapeTab.colorView, quickpoint.toolbox.shapeTab.noFillButton}) {
            // Both buttons must start at the top of the row and end within its height, so neither
            // wraps below.
            assertEquals(0, button.getTop());
            assertTrue(button.getBottom() <= row.getHeight());
        }
    }

    @Test
    public void protectedPptIsRecognisedPlainOneOpens() throws Exception {
        // A password-protected PPT brings up a message dialog; its positive button finishes the
        // activity.
        Quickpoint locked = open(ppt("secret"), PPT);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(locked.getString(ResourceHelper.getStringId("qp_protected_file")), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(locked.isFinishing());

        // The unencrypted file, written into the same folder under another name, opens with both
        // slides.
        Quickpoint plain = open(ppt(null), PPT);
        assertFalse(plain.isFinishing());
        assertEquals(2, plain.slideStrip.container.getChildCount());
        assertEquals("Slide 1", text(plain, 0));
    }
}
