/*
 * Edits a text-box annotation in place. Keystrokes land in a HiddenEditText added to the render
 * view's parent, and its TextWatcher replays each change into the annotation with replaceChars,
 * refreshes the decorator and scrolls the caret into view. The editor moves between INACTIVE,
 * ACTIVE and PAUSED. activate adds the edit text and opens the keyboard; pause freezes the caret
 * blink; deactivate closes the keyboard and removes the view. draw paints the caret from textPos,
 * and a self-reposting task on cursorHandler makes it blink.
 */
package com.qo.android.am.pdflib.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.qo.android.am.pdflib.blocker.PageRect;
import com.qo.android.am.pdflib.cpdf.PdfTextBoxAnnot;
import com.qo.android.am.pdflib.render.XYRect;

import java.util.Vector;

class InplaceTextEditor
{
    static final int INACTIVE = 0;

    static final int ACTIVE = 1;

    static final int PAUSED = 2;

    /**
     * INACTIVE, ACTIVE or PAUSED; the blink task reads it on every tick.
     */
    private int state;

    private Runnable cursorTask;

    private boolean keyPress;

    PdfTextBoxAnnot annot;

    final TextBoxDecorator decorator;

    Handler cursorHandler;

    private boolean cursorOn;

    /**
     * Brightness from 0 to 255 of the box background, computed on first activation; below 130 the
     * caret is light gray, otherwise black.
     */
    private int luminance;

    /**
     * Keyboard height used for scrolling: 500 once the IME reports it shown, 0 when hidden or
     * closed.
     */
    int keyboardSize;

    /**
     * Caret position in the annotation's numbering; the edit-text selection is (textPos + 1) / 2,
     * e.g. 5 maps to 3. It is -1 until the first activation.
     */
    int textPos;

    /**
     * Set by each text change and cleared after the next drawCursor; it keeps the caret lit while
     * typing.
     */
    boolean typing;

    boolean hasCandidatesView;

    HiddenEditText editText;

    InplaceTextEditor(TextBoxDecorator decorator, PdfTextBoxAnnot annot)
    {
        this.decorator = decorator;
        cursorHandler = new Handler();
        this.annot = annot;
        createEditText();
        textPos = -1;
        state = INACTIVE;
    }

    final void closeKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) decorator.rv.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        setSoftKeyboardSize(0);
    }

    /**
     * Measures the covered height from the render view: zero when the visible bottom equals height
     * + visible top, otherwise that gap minus one; e.g. height 800, top 0 and visible bottom 500
     * give 299.
     */
    final int getSoftKeyboardSize()
    {
        int visibleBottom = decorator.rv.getVisibleBottom();
        int nominalBottom = decorator.rv.getHeight() + decorator.rv.getVisibleTop();

        if (nominalBottom == visibleBottom)
        {
            return 0;
        }
        else
        {
            return nominalBottom - 1 - visibleBottom;
        }
    }

    private boolean isSoftKeyboardVisible()
    {
        return (decorator.rv.getVisibleBottom() < decorator.rv.getHeight());
    }

    private void openKeyboard()
    {
        focusEditText();
        InputMethodManager imm = (InputMethodManager) decorator.rv.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // keyboardSize is only updated when the IME answers through this receiver on
            // cursorHandler, so scrolling for the keyboard waits for that result.
            imm.showSoftInput(editText, 0, new ResultReceiver(cursorHandler)
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    boolean show = (resultCode == InputMethodManager.RESULT_SHOWN);
                    boolean hide = (resultCode == InputMethodManager.RESULT_HIDDEN);
                    if (show)
                    {
                        setSoftKeyboardSize(500);
                    }
                    else if (hide)
                    {
                        setSoftKeyboardSize(0);
                    }
                }
            });
        }
    }

    /**
     * A positive size scrolls the caret into view when the page is taller than the client area or
     * the layout is horizontal, falling back to scrolling to the annotation's page. Size 0 pauses
     * editing and, when this page is the most visible one, scrolls to it again in vertical layout
     * or scrolls by zero in horizontal layout.
     */
    final void setSoftKeyboardSize(int size)
    {
        keyboardSize = size;
        int page = annot.getPageNum();

        if (keyboardSize > 0)
        {
            boolean scrolled = false;

            XYRect devRect = decorator.rv.getRenderState().rc.getDevRect(page);

            if (decorator.rv.getClientHeight() < devRect.height
                    || decorator.rv.getRenderState().rc.isHorizontalLayout())
            {
                if (decorator.rv.getHeight() > devRect.height)
                {
                    scrolled = true;
                }
                // The earlier flag only serves as scrollIntoView's clip argument; its result
                // decides whether the page scroll below runs.
                scrolled = scrollIntoView(scrolled);

            }
            if (!scrolled)
            {
                decorator.rv.scrollToPage(page, true);
            }
        }
        else
        {
            // Hiding the keyboard pauses rather than ends editing, so the next activate keeps
            // textPos.
            state = PAUSED;
            hasCandidatesView = false;
            if (page == decorator.rv.getRenderState().rc.getMostVisiblePage(null))
            {
                if (decorator.rv.getRenderState().rc.isVerticalLayout())
                {
                    decorator.rv.scrollToPage(page, true);
                }
                else
                {
                    decorator.rv.scrollDelta(0, 0, 0);
                }
            }
        }
    }

    // {{ ---------Edit text view methods
    void activate(int x, int y)
    {
        // Only the first activation computes luminance and adds the view. A paused editor keeps
        // its caret. A first activation puts the caret at the end by asking for the character at
        // (MAX_VALUE, MAX_VALUE). Later activations with real coordinates move it to the touched
        // character, and (-1, -1) keeps the current position.
        if (state == INACTIVE)
        {
            calcLuminance();
            addEditText();
        }

        openKeyboard();

        if (state != PAUSED)
        {
            if (textPos == -1)
            {
                textPos = annot.getCharObjPos(Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
            else
            {
                if (x != -1 && y != -1)
                {
                    textPos = annot.getCharObjPos(x, y);
                }
            }

            // {text selection
            editText.setSelection((textPos + 1) / 2);

            // } -- text selection
        }

        // The first blink waits one second; resuming starts at once.
        startCursor(state == INACTIVE ? 1000 : 0);
        state = ACTIVE;
    }

    void addEditText()
    {
        ViewGroup par = (ViewGroup) decorator.rv.getParent();
        par.addView(editText);
        decorator.rv.bringToFront();
    }

    /**
     * Uses the fill color, or the inverted brightness of the foreground color when the fill is 0.
     * The weights 241, 691 and 68 per thousand apply to the squared channels before the square
     * root; e.g. a white fill gives 254 and a black fill 0.
     */
    void calcLuminance()
    {
        int argb = annot.getFillColor().intValue();
        boolean opaque = true;
        if (argb == 0)
        {
            opaque = false;
            argb = annot.getForeColor().intValue();
        }

        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;

        luminance = (int) FloatMath.sqrt(r * r * 241 / 1000 + g * g * 691 / 1000 + b * b * 68 / 1000);

        if (!opaque)
        {
            luminance = 255 - luminance;
        }
    }

    void createEditText()
    {
        editText = new HiddenEditText(decorator, decorator.rv.getContext(), annot.getContents(), this);

        editText.addTextChangedListener(new TextWatcher()
        {
            private boolean checkForCandidatesView = false;
            private char prevChar;

            public void afterTextChanged(Editable s)
            {
                // Reapplies the selection after every change so it follows textPos rather than the
                // EditText's own cursor.
                editText.setSelection((textPos + 1) / 2);

                if ((keyboardSize > 0) && !hasCandidatesView && checkForCandidatesView)
                {
                    editText.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                        }
                    }, 500L);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // start, removed and added index the EditText string and go straight to replaceChars,
            // which returns the new textPos.
            public void onTextChanged(CharSequence s, int start, int removed, int added)
            {
                String insertedText = s.subSequence(start, start + added).toString();
                textPos = annot.replaceChars(start, removed, insertedText);
                typing = true;
                decorator.refresh();
                // {text selection
                scrollIntoView(false);
                // } -- text selection
                decorator.rv.invalidate();

                char currentChar = (added > 0) ? s.charAt(start) : 0;

                // Flags a single non-space character typed right after a space while the keyboard
                // is up and no candidates view is known; afterTextChanged reads the flag.
                checkForCandidatesView = (!hasCandidatesView && (keyboardSize > 0) && removed == 0 && (added == 1)
                        && (currentChar != ' ') && (prevChar == ' '));

                prevChar = currentChar;
            }
        });
    }

    /**
     * textPos becomes 0, not -1, so a later activate(-1, -1) starts at position 0 rather than the
     * end.
     */
    void deactivate()
    {
        textPos = 0;
        cursorOn = false;
        stopCursor();

        if (state != INACTIVE)
        {
            closeKeyboard();
            removeEditText();
        }
        state = INACTIVE;
    }

    void draw(Canvas canvas)
    {
        // Nothing is drawn while inactive or during the off phase of a blink.
        if (state == INACTIVE || !cursorOn)
        {
            return;
        }

        Paint paint = new Paint();
        if (luminance < 130)
        {
            paint.setColor(Color.LTGRAY);
        }
        else
        {
            paint.setColor(Color.BLACK);
        }

        paint.setStyle(Style.STROKE);
        // The caret width is the device-to-user DPI ratio plus 0.8, capped at 3; e.g. a ratio of
        // 1.5 gives 2.3.
        float strokeWidth = Math.min(3, (float) decorator.rv.getRenderState().rc.hDevDPI
                / decorator.rv.getRenderState().rc.hUserDPI + 0.8f);
        paint.setStrokeWidth(strokeWidth);

        int page = annot.getPageNum();
        XYRect charDevRect = annot.getCharRect(textPos);
        int fontHeight = annot.getFontHeight();

        // The caret starts a tenth of the font height above the character and is one font height
        // long, clipped to the decorator's rectangle; e.g. font 30 at y=200 spans 197 to 227.
        int margin = fontHeight / 10;
        int charDevTop = charDevRect.y - margin;
        int charDevBottom = Math.min(charDevTop + fontHeight, decorator.devRect.y + decorator.devRect.height - 1);
        charDevTop = Math.max(charDevTop, decorator.devRect.y);
        Point cst = decorator.rv.getScreenPoint(page, charDevRect.x, charDevTop);
        Point csb = decorator.rv.getScreenPoint(page, charDevRect.x, charDevBottom);
        int hstrokeWidth = (int) strokeWidth;
        // Shifting by half the stroke, at least one pixel, places the whole line to the right of
        // the character's x.
        int offset = Math.max(hstrokeWidth / 2, 1);
        canvas.drawLine(cst.x + offset, cst.y, csb.x + offset, csb.y, paint);
    }

    void drawCursor()
    {
        // needDraw is false only on a typing tick without a key press while the caret is already
        // on; cursorOn is forced on by typing or a key press and otherwise toggles.
        boolean needDraw = !(!keyPress && (cursorOn || !typing) && typing);
        // blinks the cursor, but keeps it visible while typing or navigating
        cursorOn = !cursorOn | typing | keyPress;

        if (needDraw)
        {
            decorator.rv.invalidate();
            if (cursorOn && keyboardSize > 0 && !isSoftKeyboardVisible())
            {
                decorator.rv.post(new Runnable()
                {
                    public void run()
                    {
                    }
                });
            }
        }

        typing = false;
        keyPress = false;
    }

    void focusEditText()
    {
        editText.requestFocus();
        editText.setSelection((textPos + 1) / 2);
    }

    // }}
    public boolean handleKeyPress(int keyCode, KeyEvent msg)
    {
        // Handles only the four arrow keys. Left and right step textPos by 2, one edit-text
        // character, clamped to 0 and to 2 times the length minus 1. Up and down look for the
        // character one font height away at the same x and move only if it lies on another line;
        // otherwise they just reapply the selection. Any handled key redraws the caret at once.
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            keyPress = true;
            XYRect charRect = annot.getCharRect(textPos);
            int charMiddleY = charRect.y + charRect.height / 2;
            int nextTextPos = annot.getCharObjPos(charRect.x, charMiddleY + annot.getFontHeight());
            XYRect nextCharRect = annot.getCharRect(nextTextPos);
            if (nextCharRect.y > charRect.y)
            {
                textPos = nextTextPos;
                editText.setSelection((textPos + 1) / 2);
            }
            else
            {
                focusEditText();
            }
            handled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
            keyPress = true;
            textPos = (textPos >= 2) ? textPos - 2 : 0;
            editText.setSelection((textPos + 1) / 2);
            handled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
            keyPress = true;
            String editStr = annot.getContents();
            // E.g. contents of length 4 give max 7, so from 5 the caret goes to 7, selection 4,
            // the end of the text.
            int max = (editStr.length() != 0) ? (editStr.length() * 2) - 1 : 0;
            textPos = (textPos + 2 < max) ? textPos + 2 : max;
            editText.setSelection((textPos + 1) / 2);
            handled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            keyPress = true;
            XYRect charRect = annot.getCharRect(textPos);
            int charMiddleY = charRect.y + charRect.height / 2;
            int prevTextPos = annot.getCharObjPos(charRect.x, charMiddleY - annot.getFontHeight());
            XYRect prevCharRect = annot.getCharRect(prevTextPos);
            if (prevCharRect.y < charRect.y)
            {
                textPos = prevTextPos;
                editText.setSelection((textPos + 1) / 2);
            }
            else
            {
                focusEditText();
            }
            handled = true;
        }
        if (handled)
        {
            drawCursor();
        }
        return handled;
    }

    boolean isEditing()
    {
        return (state != INACTIVE);
    }

    void pause()
    {
        if (state == ACTIVE)
        {
            state = PAUSED;
        }
    }

    void removeEditText()
    {
        decorator.rv.bringToFront();
        ViewGroup par = (ViewGroup) decorator.rv.getParent();

        par.removeView(editText);
    }

    /**
     * Works out how far the client rectangle, in page units, must shift to show the caret's
     * character with a 10-unit gap, using the visible height for the bottom edge. It then asks the
     * view to make the shifted rectangle visible and returns whether it did so.
     */
    boolean scrollIntoView(boolean clip)
    {
        XYRect characterDevRect = annot.getCharObjRect(textPos);

        int current_right = characterDevRect.x + characterDevRect.width - 1;
        int current_bottom = characterDevRect.y + characterDevRect.height - 1;
        int pageNum = annot.getPageNum();

        Rect clientRect = decorator.rv.getPageRect(pageNum, new XYRect(0, 0, decorator.rv.getClientWidth(), decorator.rv
                .getClientHeight()));
        int top, left, right;
        top = clientRect.top;
        left = clientRect.left;
        right = clientRect.right;

        int hgap = 10;
        int vgap = 10;
        int dx = 0;
        if (characterDevRect.x < left)
        {
            dx = characterDevRect.x - hgap - left;
        }
        else if (current_right > right)
        {
            dx = current_right + hgap - right;
        }

        int dy = 0;

        if (characterDevRect.y < top)
        {
            dy = characterDevRect.y - vgap - top;
        }
        else
        {
            Point corner = decorator.rv.getPagePoint(pageNum, 0.0f, decorator.rv.getVisibleBottom()
                    - decorator.rv.getVisibleTop());
            if (current_bottom > corner.y)
            {
                dy = current_bottom + vgap - corner.y;
            }
        }

        boolean moved = false;
        // With clip, dy is not allowed below minus the page y of screen row 5.
        if (clip)
        {
            Point corner = decorator.rv.getPagePoint(pageNum, 0.0f, 5.0f);
            if (dy < -corner.y)
            {
                dy = -corner.y;
            }

        }

        if (dx != 0 || dy != 0)
        {
            clientRect.offset(dx, dy);
            Vector rects = new Vector();
            rects.addElement(new XYRect(clientRect.left, clientRect.top, clientRect.width(), clientRect.height()));
            PageRect pr = new PageRect(rects, pageNum);
            decorator.rv.ensureVisible(pr, false);
            moved = true;
        }

        return moved;
    }

    /**
     * Builds the blink task on first use and reposts it after delay ms, replacing any pending run.
     * While ACTIVE each tick toggles the caret, while PAUSED it only reschedules, and when
     * INACTIVE the chain stops.
     */
    void startCursor(final int delay)
    {
        if (cursorTask == null)
        {
            cursorTask = new Runnable()
            {
                public void run()
                {
                    switch (state)
                    {
                    case ACTIVE:
                        drawCursor();
                        startCursor(Const.QO_CURSOR_BLINK_DELAY);
                        break;
                    case PAUSED:
                        startCursor(Const.QO_CURSOR_BLINK_DELAY);
                        break;
                    case INACTIVE:
                        break;
                    default:
                        break;
                    }
                }
            };
        }

        cursorHandler.removeCallbacks(cursorTask);
        cursorHandler.postDelayed(cursorTask, delay);
    }

    /**
     * Clearing the task means the next startCursor builds a new one.
     */
    void stopCursor()
    {
        cursorHandler.removeCallbacks(cursorTask);
        cursorTask = null;
    }
}
