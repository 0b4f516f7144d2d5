/*
 * Holds a WordDocument and a DocumentLayout, lays the document out at the current zoom and draws
 * the band between scrollY and scrollY plus the view height, with the selection and cursor, then
 * the magnifier on top. Document changes only mark the layout dirty, and getLayout rebuilds it
 * when it is next asked for, so code that needs current geometry goes through getLayout rather
 * than the field. Touches record where they went down and whether they passed the slop, then go to
 * a GestureDetector driving TapHandler. Keys and input-method text reach the activity's editor
 * controller only while editing and not read-only. Flings run on an OverScroller stepped in
 * computeScroll, moving either the whole view or one table's horizontal offset.
 */
package com.qo.android.quickword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.OverScroller;

import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;

import unnamed.DocumentChangeListener;
import unnamed.DocumentLayout;
import unnamed.DocumentNode;
import unnamed.ElementPath;
import unnamed.InternalHandle;
import unnamed.KeyboardController;
import unnamed.SearchController;
import unnamed.TableLayout;
import unnamed.TextLayout;
import unnamed.WordDocument;

/**
 * The page view: lays the document out (TableLayout fits the text to the screen, TextLayout lays
 * the page out at its own width), draws it with the selection and the cursor, and hands touches to
 * TapHandler and keys to the editor. It is told of each change of the document.
 */
public class PageControl extends View implements DocumentChangeListener {

    /**
     * Set by the activity when it is created; it stops requestEditFocus and key editing.
     */
    public boolean readOnly;
    public boolean pageLayoutEnabled;
    public boolean pageLayoutMode;
    /**
     * Recomputed by each relayout as layout width minus view width, floored at 0; it bounds
     * scrollHorizontally and is passed as maxX to horizontal flings.
     */
    public int maxScrollX;
    /**
     * Must be assigned before any call that goes through it: editor, popups, search, the
     * activity's state and key handling.
     */
    public Quickword uiViewInterface;
    /**
     * Drawn last in onDraw, so it covers the page under it.
     */
    public final Magnifier magnifier = new Magnifier(this);
    /** Message 11: make sure the cursor is in sight. */
    public final Handler ensureHandler = new Handler(Looper.getMainLooper(), msg -> {
        // Runs on the main looper for any message, whatever its what; updateCursor queues one, so
        // the scroll comes after the current event has been handled.
        ensureCursorVisible();
        return true;
    });

    private final GestureDetector gestures;
    private final OverScroller scroller;
    private final SelectionController selection = new SelectionController(this);
    private final LinkController links = new LinkController(this);
    private final ZoomLevels zoomLevels = new ZoomLevels();
    private final KeyboardController keyboard = new KeyboardController(this);
    /**
     * Starts as TableLayout, and changeView swaps it. After an onChange it may be stale until
     * getLayout relayouts.
     */
    private DocumentLayout layout = new TableLayout(this);
    private WordDocument document;
    private float zoom = 1;
    private long lastTouchTime;
    private boolean editing;
    private boolean tapConsumed;
    /**
     * -1 while a fling scrolls the whole view; otherwise the index of the table whose scrollX the
     * fling drives in computeScroll.
     */
    private int flingTable = -1;
    /**
     * Set by onChange and cleared by relayout.
     */
    private boolean dirty;
    private float lastDownX;
    private float lastDownY;
    /** A drag of the selection went on when the touch went down (else a long press may start one). */
    private boolean draggingAtDown;
    /** The finger went farther than the touch slop from where it went down. */
    private boolean beyondSlop;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The detector hands taps, scrolls and long presses to a TapHandler bound to this view.
        gestures = new GestureDetector(context, new TapHandler(this));
        scroller = new OverScroller(context);
        setFocusable(true);
        // Focusable in touch mode so that requestFocus in requestEditFocus can take focus for
        // keyboard input.
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.WHITE);
    }

    public void setDocument(WordDocument document) {
        this.document = document;
        relayout();
    }

    public WordDocument getDocument() {
        return document;
    }

    public void relayout() {
        // Cleared before the document check, so with no document a pending change is dropped and
        // getLayout returns the old layout.
        dirty = false;
        if (document != null) {
            // Layout runs while holding the document's monitor, so it excludes any code that
            // synchronizes on the same document.
            synchronized (document) {
                layout.layout(document, zoom);
            }
            // For example, a layout 1500 px wide in a 1080 px view gives 420; a layout narrower
            // than the view gives 0.
            maxScrollX = (int) Math.max(0, layout.width - getWidth());
        }
        invalidate();
    }

    /** The layout is made again when it is next asked for. */
    @Override
    public void onChange(DocumentNode oldNode, ElementPath path, DocumentNode newNode) {
        // Many changes from one edit all land in a single relayout, on the next getLayout (at the
        // latest the onDraw this invalidate brings).
        dirty = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both maxScrollX and the TableLayout fit depend on the view's width.
        relayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Goes through getLayout so that changes marked dirty are laid out before they are drawn.
        getLayout().draw(canvas, getScrollY(), getScrollY() + getHeight(), selection.getStart(), selection.getEnd(), editing);
        magnifier.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownX = event.getX();
            lastDownY = event.getY();
            draggingAtDown = selection.isDragging();
            // beyondSlop latches. With slop 24 px, a move of (10, 10) is about 14 px and does not
            // count, while (20, 20) is about 28 px and does. From then until the next down, every
            // move goes to selection.handleScroll, even back near the start, unless a drag was
            // already running at down.
            beyondSlop = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !draggingAtDown && (beyondSlop |= Math.hypot(event.getX() - lastDownX,
                event.getY() - lastDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
            // the gesture detector sends no scrolls after a long press: the drag it started moves here
            selection.handleScroll(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The magnifier lasts only while the finger is down.
            magnifier.dismiss();
        }
        // Every event, the moves above included, still goes to the gesture detector; the default
        // handling runs only if the detector declines.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public DocumentLayout getLayout() {
        // This lazy rebuild is the single place that dirty layouts are made again.
        if (dirty) {
            relayout();
        }
        return layout;
    }

    public SelectionController getSelectionController() {
        return selection;
    }

    public LinkController getLinkController() {
        return links;
    }

    public KeyboardController getKeyboardController() {
        return keyboard;
    }

    public SearchController getFindController() {
        return uiViewInterface.getSearchController();
    }

    public ZoomLevels getZoomLevels() {
        return zoomLevels;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        zoomLevels.setZoom(zoom);
        relayout();
    }

    public void setLastTouchTime(long time) {
        lastTouchTime = time;
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }

    /** Where the last touch went down, in the view's coordinates. */
    public float getLastDownX() {
        return lastDownX;
    }

    public float getLastDownY() {
        return lastDownY;
    }

    public void dismissPopups() {
        uiViewInterface.getPopupManager().dismiss();
    }

    public void dismissContextMenu() {
        uiViewInterface.closeContextMenu();
    }

    public boolean hasActivePopup() {
        return uiViewInterface.getPopupManager().isShowing();
    }

    public void closeActivePopup() {
        uiViewInterface.getPopupManager().dismiss();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isReflowMode() {
        return layout instanceof TextLayout;
    }

    /** Switches between the layout that fits the screen and the one of the page. */
    public void changeView() {
        // Toggles between the two layouts; the scroll goes back to the top because the old offsets
        // belong to the other layout.
        layout = isReflowMode() ? new TableLayout(this) : new TextLayout(this);
        scrollTo(0, 0);
        relayout();
    }

    /** The page layout shows the page at its own width, as the page-layout mode. */
    public void openPageLayout() {
        // The mode flag is set even when the page layout is already in use; the switch happens
        // only from TableLayout.
        pageLayoutMode = true;
        if (!isReflowMode()) {
            changeView();
        }
    }

    public boolean isProgressComplete() {
        return uiViewInterface.documentLoaded;
    }

    public boolean isGestureBlocked() {
        // && binds tighter than ||: gestures are blocked with no document, or while the selection
        // is active and the magnifier shows.
        return document == null || selection.active && magnifier.isShown();
    }

    public boolean isDialogShown() {
        return uiViewInterface.isDialogShown();
    }

    /**
     * Walks the paragraph's runs, adding up their text lengths, and returns the run whose range
     * [at, at + length) holds the offset. With runs "Hello" (5) and " world" (6), offset 5 gives
     * the second run (5 ≤ 5 < 11), and offset 11 gives null. Empty runs never match, and a missing
     * paragraph gives null.
     */
    private XCharacterRun runAt(ElementPath path) {
        XParagraph p = uiViewInterface.getEditorController().paragraphAt(path);
        int at = 0;
        for (Object o : p == null ? java.util.Collections.emptyList() : p.getRuns()) {
            XCharacterRun run = (XCharacterRun) o;
            int length = run.getText().length();
            if (path.getOffset() >= at && path.getOffset() < at + length) {
                return run;
            }
            at += length;
        }
        return null;
    }

    /** Whether a picture stands at the position. */
    public boolean isImageAt(ElementPath path) {
        XCharacterRun run = runAt(path);
        // A picture is a run whose internal handle is of kind PICTURE.
        return run != null && run.getInternal() != null && run.getInternal().kind == InternalHandle.PICTURE;
    }

    /** The hyperlink index of the run at the position, or -1. */
    public int linkAt(ElementPath path) {
        // A null path or an offset past every run gives -1.
        XCharacterRun run = path == null ? null : runAt(path);
        return run == null ? -1 : run.getHyperlinkIndex();
    }

    /** A picture is edited as a one-character selection: the editor leaves edit focus for it. */
    public void prepareImageEdit(ElementPath path) {
        // Only hides the soft keyboard; the editing flag and focus stay as they are.
        keyboard.hide();
    }

    public boolean pointOnTable(int y) {
        // Only TableLayout has tables here. The view y is turned into a content y by adding
        // scrollY, and an index of -1 means no table is there.
        return layout instanceof TableLayout && getLayout().findTableAt(y + getScrollY()).index != -1;
    }

    public DocumentLayout.TableBox getTable(int index) {
        // The cast holds only while TableLayout is the layout; callers reach here after
        // pointOnTable has said true.
        return ((TableLayout) layout).findTable(index);
    }

    public void fling(float velocityX, float velocityY, int maxX, boolean tableOnly, int tableIndex) {
        // A table fling moves only that table horizontally, from its own scrollX with a vertical
        // range of 0. A view fling ranges up to the layout height minus the view height, for
        // example 5000 − 1800 = 3200.
        flingTable = tableOnly ? tableIndex : -1;
        int startX = tableOnly ? (int) getTable(tableIndex).scrollX : getScrollX();
        int maxY = tableOnly ? 0 : (int) Math.max(0, getLayout().height - getHeight());
        // Velocities are negated because the scroll offset moves opposite to the finger.
        scroller.fling(startX, tableOnly ? 0 : getScrollY(), (int) -velocityX, tableOnly ? 0 : (int) -velocityY,
                0, maxX, 0, maxY);
        postInvalidateOnAnimation();
    }

    public void stopFling() {
        scroller.forceFinished(true);
    }

    @Override
    public void computeScroll() {
        // Called during drawing. Posting another animation frame keeps the fling advancing until
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            if (flingTable >= 0) {
                getTable(flingTable).scrollX = scroller.getCurrX();
            } else {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            postInvalidateOnAnimation();
        }
    }

    public void scrollHorizontally(float dx) {
        // The finger's dx is subtracted, and the result is clamped to [0, maxScrollX]. For
        // example, with maxScrollX 420, scrollX 400 and dx −50, the result is 450, clamped to 420.
        scrollTo((int) Math.max(0, Math.min(maxScrollX, getScrollX() - dx)), getScrollY());
    }

    public void scrollVertically(float dy) {
        // Clamped to the layout height minus the view height. When the layout is shorter than the
        // view, that bound is negative and the max makes it 0.
        scrollTo(getScrollX(), (int) Math.max(0, Math.min(getLayout().height - getHeight(), getScrollY() + dy)));
    }

    public void scrollDown() {
        // Half a view height per step.
        scrollVertically(getHeight() / 2f);
    }

    public void scrollUp() {
        scrollVertically(-getHeight() / 2f);
    }

    /**
     * A tap moves the cursor there, unless it falls on the range selected, which it keeps (the tap
     * is then consumed).
     */
    public void setTapPosition(ElementPath path) {
        // A tap inside the selection keeps it and is recorded as consumed.
        tapConsumed = selection.contains(path);
        if (!tapConsumed) {
            // A range from the path to itself is a collapsed selection: the cursor.
            selection.selectRange(path, path);
        }
        invalidate();
    }

    public boolean isTapConsumed() {
        return tapConsumed;
    }

    /** Starts editing at the cursor: the keyboard shows for an editable document. */
    public void requestEditFocus() {
        // Read-only documents never enter editing, so the keyboard and key input stay off.
        if (!readOnly) {
            editing = true;
            requestFocus();
            keyboard.show();
        }
    }

    public void updateCursor() {
        // Only sends message 11 to ensureHandler.
        ensureHandler.sendEmptyMessage(11);
    }

    public void refreshSelection() {
        invalidate();
    }

    public void updateToolbar() {
        uiViewInterface.refreshToolbox();
    }

    /** Scrolls so that the cursor's line is in sight. */
    public void ensureCursorVisible() {
        // Scrolls only when the line's top or bottom is out of sight. The line's top is then put a
        // third of the way down, floored at 0 but not capped at the bottom: with height 1800 and
        // line.y 5000, scrollY becomes 4400.
        DocumentLayout.Line line = selection.getEnd() == null ? null : getLayout().lineOf(selection.getEnd());
        if (line != null && (line.y < getScrollY() || line.y + line.height > getScrollY() + getHeight())) {
            scrollTo(getScrollX(), (int) Math.max(0, line.y - getHeight() / 3f));
        }
        invalidate();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // The input method treats the view as a text editor only while editing.
        return editing;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        info.inputType = InputType.TYPE_CLASS_TEXT;
        // Each commit goes to the editor as an insert. Deleting around the cursor calls
        // deleteBackward once for each character before it.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                uiViewInterface.getEditorController().insertText(text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int before, int after) {
                for (int i = 0; i < before; i++) {
                    uiViewInterface.getEditorController().deleteBackward();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        EditorController editor = uiViewInterface.getEditorController();
        // Outside editing, or when read-only, keys get the default handling.
        if (!editing || readOnly) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            editor.deleteBackward();
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            editor.newParagraph();
        } else if (event.getUnicodeChar() != 0) {
            // A unicode char of 0 means the key gives no character; anything else is inserted as
            // one char.
            editor.insertText(String.valueOf((char) event.getUnicodeChar()));
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
