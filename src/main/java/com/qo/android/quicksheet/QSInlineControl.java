/*
 * Drives the text editor that floats over the active cell: it shows and hides the editor view and
 * the soft keyboard, and writes cell text through the formula bar's commitText. The cell's text is
 * captured in savedText when editing starts or the selection changes. cancelEdit writes that
 * captured text back, while finishEdit first replaces it with the editor text; both then run
 * commitEdit. When the editor loses focus, its text is synced to the cell unless textDirty was
 * cleared. Arrow keys, Tab and Enter validate the formula and move the selection through the cell
 * grid, and document data events post refresh tasks to the grid.
 */
package com.qo.android.quicksheet;

import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;
import com.qo.logger.Log;

import unnamed.ActionListener;
import unnamed.CellData;
import unnamed.CellFormat;
import unnamed.CellListener;
import unnamed.CellPosition;
import unnamed.CellRange;
import unnamed.CellTextBuilder;
import unnamed.ErrorDialogListener;
import unnamed.ErrorDismissListener;
import unnamed.FormulaErrorCallback;
import unnamed.FormulaValidator;
import unnamed.InlineTextListener;
import unnamed.KeyboardHelper;
import unnamed.MessageDialog;
import unnamed.SelectionHandler;
import unnamed.SelectionUpdateTask;
import unnamed.SheetDocument;
import unnamed.SheetRefreshTask;
import unnamed.ShowListener;
import unnamed.VisibilityListener;

/**
 * Responsible for handling the inline cell text editing
 */
public class QSInlineControl implements ActionListener, InlineTextListener, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnLongClickListener,
                                    SelectionHandler, CellListener
{
    /**
     * Owning grid control. Every read of the document, cell grid, formula bar and selection goes
     * through it, and QSInlineTextSyncher reads it directly.
     */
    public QSSheetGridControl sheetGrid = null;

    /**
     * Stores the position layout.
     */
    private AbsoluteLayout positionLayout;
    /**
     * Stores the inline layout.
     */
    public FrameLayout inlineLayout;
    /**
     * Stores background layout.
     */
    private FrameLayout backgroundLayout;
    /**
     * Stores text view.
     */
    public QSInlineView inlineEditor;
    /**
     * Indicates whether the editor text is synchronized to the cell when focus is lost.
     */
    boolean textDirty = true;

    /**
     * The time (uptime clock, as touch events) when the inline view is about to be shown; before
     * the first edit no touch is held back
     */
    long lastShowTime = -500L;

    /**
     * The text of the edited cell before any action was made
     */
    private String savedText;

    /**
     * Indicates if text save or restore is necessary
     */
    private boolean captureText = true;

    /**
     * Called after each startEditing and stopEditing, once the editor has been shown or hidden. It
     * may be null.
     */
    VisibilityListener visibilityListener;

    private QSDrawingEditorControl drawingControl;

    /**
     * Creates inline editor.
     */
    public QSInlineControl(OfficeActivity activity, QSSheetGridControl sheetGrid) {
        // Must be set first, because the listener registration, getCell and stopEditing below all
        // read sheetGrid.
        this.sheetGrid = sheetGrid;

        this.sheetGrid.getDocument().addListener(this);

        // Initialize layouts
        positionLayout = (AbsoluteLayout) activity.findViewById(ResourceHelper.getViewId("positionLayout"));
        // The inline layout wraps the editor; setInlineVisible always toggles the two together.
        inlineLayout = (FrameLayout) activity.findViewById(ResourceHelper.getViewId("inlineLayout"));
        // Initialize background layout
        backgroundLayout = (FrameLayout) activity.findViewById(ResourceHelper.getViewId("backgroundLayout"));
        // Zero is replaced by white, so the background starts as a white rounded rectangle.
        setBackgroundColor(0);
        // Hide inline edit control
        inlineLayout.setVisibility(View.INVISIBLE);
        // Initialize edit text
        int inlineId = ResourceHelper.getViewId("editor");
        inlineEditor = ((QSInlineView) activity.findViewById(inlineId));
        inlineEditor.setFocusable(true);
        // Key, long-click, focus and click callbacks all land on this class. Keys drive navigation
        // and confirmation, focus loss syncs text, a click forces the soft keyboard open, and a
        // long click goes to the grid.
        inlineEditor.setOnKeyListener(this);
        inlineEditor.setOnLongClickListener(this);
        inlineEditor.setOnFocusChangeListener(this);
        // Seeds the editor with the top-left cell of the current selection; getCell gives null if
        // the lookup throws.
        inlineEditor.setCell(getCell());
        inlineEditor.setOnClickListener(this);
        // Keep horizontal focus on the editor itself
        inlineEditor.setNextFocusLeftId(inlineId);
        inlineEditor.setNextFocusRightId(inlineId);

        // Hide inline edit control
        stopEditing();
    }

    /** Shows the soft keyboard for the given view */
    private static void showKeyboard(View view) {
        // KeyboardHelper is initialised before each use, here and in stopEditing, before its
        // manager and resultReceiver are read.
        KeyboardHelper.init();

        InputMethodManager imm = KeyboardHelper.getInputMethodManager(view.getContext());
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, as stopEditing does.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED, KeyboardHelper.resultReceiver);
    }

    private void setCellText(String text) {
        // All cell writes in this class go through the formula bar's commitText rather than to the
        // document directly.
        sheetGrid.cellGrid.formulaBar.commitText(text);
    }

    /**
     * Shows or hides inline editor.
     * 
     * @param visible
     */
    private void setInlineVisible(boolean visible) {
        // Does nothing if either view was not found in the activity layout.
        if (inlineEditor == null || inlineLayout == null)
            return;
        if (visible) {
            inlineLayout.setVisibility(View.VISIBLE);
            inlineEditor.setVisibility(View.VISIBLE);
        } else {
            inlineEditor.setVisibility(View.INVISIBLE);
            inlineLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Commits edit and closes edit layout.
     * 
     * @return boolean
     */
    private boolean commitEdit() {
        // Writes savedText to the cell. After cancelEdit, savedText still holds the text captured
        // at startEditing or at the last selection change, so the old value is restored.
        // finishEdit sets savedText to the editor text first, so that text is committed instead.
        setCellText(savedText);
        // With savedText null, syncCellText treats any text as changed, because equals(null) is
        // false; the focus loss from clearFocus below therefore skips the sync.
        savedText = null;

        // Reload the active cell text into the editor
        setInlineText(sheetGrid.cellGrid.getCellData(
                new CellPosition(sheetGrid.cellGrid.getActiveRow(), sheetGrid.cellGrid.getActiveColumn(),
                        sheetGrid.getDocument().getSheetId())).getDisplayText());

        // The formula bar gets the reloaded editor text, so both views show the cell's stored
        // display text.
        sheetGrid.getCellGrid().formulaBar.setText(getText());
        sheetGrid.refreshActiveCell();
        stopEditing();
        // textDirty is false only for the clearFocus call. This makes onFocusChange skip
        // syncCellText, which would otherwise write the editor text over the value just committed.
        // It is set back to true at once so later focus losses sync again.
        textDirty = false;
        inlineEditor.clearFocus();
        textDirty = true;
        // The grid is notified only after the editor is hidden and has dropped focus.
        sheetGrid.onEditFinished();
        return true;
    }

    /**
     * Scrolls to the active cell unless it is in the last row.
     */
    private void moveToNextRow() {
        final QSCellGridControl control = sheetGrid.getCellGrid();
        int activeRow = control.getActiveRow();
        // Scrolls only when the active row is above the last one; in a 100-row sheet, row index 99
        // is left as it is.
        if (activeRow < control.getSheetModel().getRowCount() - 1) {
            control.scrollTo(control.getActiveRow(), control.getActiveColumn());
        }
    }

    /**
     * Synchronizes entered text with current activecell.
     */
    public final void syncCellText() {
        String text = getText();
        // Writes only when the text differs from savedText. While savedText is null, any text
        // counts as changed.
        if (!text.equals(savedText)) {
            setCellText(text);
        }
    }

    /** Posts a refresh task to the sheet grid */
    private void refreshFromSheet() {
        // The refresh is queued through runOnGrid rather than run inside the data callback.
        sheetGrid.runOnGrid(new SheetRefreshTask(this));
    }
    
    /**
     * Moves cursor to the end of the text in inline control
     */
    private void moveCursorToEnd() {
        // The position is the text length, so the cursor lands after the last character. The
        // clamps below keep it between zero and that length.
        int position = inlineEditor.getText().length();
        if (position >= inlineEditor.getText().length()) {
            position = inlineEditor.getText().length();
        }

        if (position < 0) {
            position = 0;
        }
        inlineEditor.setCursorVisible(true);
        inlineEditor.setSelection(position);
    }

    public final CellData getCell() {
        CellData cd = null;
        SheetDocument sheet = sheetGrid.getDocument();
        if (sheet != null) {
            // Uses the top-left cell of the selection; for a range B2:D5 that is B2. The result is
            // null when there is no document or the lookup throws.
            int row = sheet.selection.top;
            int column = sheet.selection.left;
            try {
                cd = sheet.getCellData(new CellPosition(row, column, sheet.getSheetId()));
            } catch (Throwable e) {
                cd = null;
            }
        }
        return cd;
    }

    public final String getText() {
        return inlineEditor.getText().toString();
    }

    public final void finishEdit() {
        // Takes the current editor text as savedText, so commitEdit writes it to the cell rather
        // than restoring the earlier value.
        savedText = getText();
        commitEdit();
    }

    public final void setBackgroundColor(int color) {
        // Zero is replaced by white, so an ARGB value of 0 (fully transparent black) cannot be set
        // as the background.
        if (color == 0) {
            color = Color.WHITE;
        }
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.getPaint().setColor(color);
        paintDrawable.setCornerRadius(5);
        backgroundLayout.setBackgroundDrawable(paintDrawable);
    }

    public final void setOffset(int x, int y) {
        // Positions the editor by padding its absolute layout from the top-left; right and bottom
        // padding stay zero.
        positionLayout.setPadding(x, y, 0, 0);
    }

    public final void addShowListener(ShowListener listener) {
        inlineEditor.addOnShowListener(listener);
    }
    
    /**
     * Sets the inline editor text, prefixed with the formatted text of the active cell
     * 
     * @param text
     */
    public final void setInlineText(CharSequence text) {
        // Reads the cell at the cell grid's active row and column and builds its formatted text
        // with createCellText. It then appends the given text and replaces the whole editor
        // content.
        CellData cd = sheetGrid.getDocument().getCellData(sheetGrid.getCellGrid().getActiveRow(), sheetGrid.getCellGrid().getActiveColumn());
        SpannableStringBuilder cellText = sheetGrid.createCellText(cd, new CellTextBuilder(cd));
        cellText.append(text);
        this.inlineEditor.setText(cellText);
        this.inlineEditor.invalidate();
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Each text change redraws the active cell, so the grid shows the typed text as it is
        // entered.
        sheetGrid.refreshActiveCell();
    }

    public final void confirmEdit() {
        QSCellGridControl gridControl = sheetGrid.getCellGrid();
        boolean isFormulaValid = FormulaValidator.validate(getText(), sheetGrid.document.getLocale()).isValid;

        // An invalid formula is reported only on an editable sheet; a read-only sheet goes
        // straight to the confirm branch.
        if (!isFormulaValid && !sheetGrid.readOnly) {
            
            OfficeActivity activity = gridControl.getActivity();
            // A static callback pointing at this control is installed before the error dialog is
            // shown.
            FormulaValidator.callback = new FormulaErrorCallback(this);

            MessageDialog diag = MessageDialog.create(activity, activity.getString(ResourceHelper.getStringId("incorrect_fn_name")),
                    new ErrorDialogListener());
            diag.prepare();
            diag.show();
            ErrorDismissListener listener = new ErrorDismissListener();
            diag.dialog.setOnDismissListener(listener);
        } else {
            // Lets the next focus loss sync the editor text again.
            textDirty = true;

            // Grid state is saved before the selection moves.
            gridControl.saveState();

            if (sheetGrid.getCellGrid() != null) {
                // Enter moves the selection right; moveToNextRow then only scrolls to the new
                // active cell.
                sheetGrid.getCellGrid().moveSelectionRight();
            }
            moveToNextRow();
            sheetGrid.onEditConfirmed();

            // Hide the editor
            stopEditing();
        }
    }

    /**
     * Sets focus to the text editor
     */
    public final void focusEditor() {
        inlineEditor.requestFocus();
    }

    /**
     * Opening writes no text to the cell. It records savedText once per editing session, stamps
     * lastShowTime, cancels any pending cell tap, puts the cursor at the end and shows the editor.
     */
    public final void startEditing() {
        // while a formula picks cells it is edited in the formula bar alone
        if (sheetGrid.readOnly || sheetGrid.formulaMode){
            return;
        }

        // Capture the current cell text
        if (captureText) {
            // Clearing captureText stops later calls from overwriting savedText with text that has
            // already been edited; stopEditing and selection changes set it back.
            savedText = sheetGrid.cellGrid.formulaBar.getText();
            captureText = false;
        }

        long start = android.os.SystemClock.uptimeMillis();
        // Uses the uptime clock, the same clock as touch event times, so touches can be compared
        // against it.
        lastShowTime = start;
        // a tap's pending second tap must not open the editor after this edit
        sheetGrid.cancelCellTap();

        moveCursorToEnd();
        setInlineVisible(true);
        inlineEditor.show();

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged();
        }
    }

    /**
     * Closing writes no text to the cell. It re-arms captureText so the next startEditing records
     * a fresh savedText, then hides the editor and the soft keyboard.
     */
    public final void stopEditing() {
        // Text has been handled
        captureText = true;

        setInlineVisible(false);
        inlineEditor.hide();
        // Hide the soft keyboard
        KeyboardHelper.init();
        KeyboardHelper.hideKeyboard(inlineEditor);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged();
        }
    }

    @Override
    public final void cancelEdit() {
        // Cancel reuses commitEdit, which writes savedText back to the cell; unless finishEdit
        // replaced it, that is the text from before editing.
        commitEdit();
    }

    @Override
    public final void onDataCleared() {
        refreshFromSheet();
    }

    @Override
    public final void onDataSet() {
        refreshFromSheet();
    }

    @Override
    public final void onEditorClosed() {
        stopEditing();
    }

    @Override
    public void onClick(View view) {
        // A tap on the editor forces the soft keyboard open even if the user had dismissed it.
        showKeyboard(view);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Only focus loss is acted on. textDirty is reset to true after every loss, so the
        // suppression set by commitEdit lasts for a single focus change.
        if (!hasFocus) {
            // Sync text
            if (textDirty) {
                syncCellText();
            }
            textDirty = true;
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean processed = false;

        // Key-up events return false and pass on; only key-down and repeat events are handled.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Arrow keys validate the formula first. If it is invalid on an editable sheet, an
                // error is shown and the selection stays put, but the editor still closes below.
                boolean isFormulaValid = FormulaValidator.validate(getText(), sheetGrid.document.getLocale()).isValid;

                if (!isFormulaValid && !sheetGrid.readOnly) {
                    FormulaValidator.showError(sheetGrid.cellGrid.getActivity());
                }
                else{
                    // The text is synced before the move, so it lands in the cell it was typed in.
                    syncCellText();
                    int col = sheetGrid.getDocument().getActiveColumn();
                    int row = sheetGrid.getDocument().getActiveRow();
                    
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT: {
                            // Each move is passed to the cell grid only away from the sheet edge:
                            // not at column 0 for left, the last column for right, row 0 for up,
                            // or the last row for down.
                            if (col != 0) {
                                sheetGrid.getCellGrid().handleKeyEvent(v, keyCode, event.getAction(), event);
                            }
                            break;
                        }

                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            if (col != sheetGrid.getDocument().getColumnCount() - 1) {
                                sheetGrid.getCellGrid().handleKeyEvent(v, keyCode, event.getAction(), event);
                            }
                            break;
                        }

                        case KeyEvent.KEYCODE_DPAD_UP: {
                            if (row != 0) {
                                sheetGrid.getCellGrid().handleKeyEvent(v, keyCode, event.getAction(), event);
                            }
                            break;
                        }

                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            if (row != sheetGrid.getDocument().getRowCount() - 1) {
                                sheetGrid.getCellGrid().handleKeyEvent(v, keyCode, event.getAction(), event);
                            }
                            break;
                        }
                        default: {
                            Log.error("!!! Unknown inline control state !!!");
                        }
                    }
                    
                    // After the move, the selection is refreshed and the new active cell's raw
                    // text is passed to the formula bar's commitText.
                    sheetGrid.updateSelection();
                    setCellText(sheetGrid.getCellGrid().getCellData(
                            new CellPosition(sheetGrid.getCellGrid().getActiveRow(), sheetGrid.getCellGrid()
                                    .getActiveColumn(), sheetGrid.getDocument().getSheetId())).text);

                    moveToNextRow();
                    moveCursorToEnd();
                }
                
                // For every arrow key, valid formula or not, the editor closes, grid state is
                // saved and the key counts as consumed.
                stopEditing();
                sheetGrid.getCellGrid().saveState();
                processed = true;
                break;

            case KeyEvent.KEYCODE_TAB:
                // Tab re-arms captureText, closes the editor and saves grid state. The grid then
                // handles the key, and its result is returned.
                captureText = true;
                stopEditing();
                sheetGrid.getCellGrid().saveState();
                processed = sheetGrid.getCellGrid().handleKeyEvent(v, keyCode, event.getAction(), event);
                break;

            case KeyEvent.KEYCODE_MENU:
                // Menu returns false, so the key passes on.
                break;

            default:
                // Enter on key-down confirms the edit. Every other key returns false, so the
                // editor handles it as normal typing.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    confirmEdit();
                    processed = true;
                }
                break;
                
        }
        return processed;
    }

    @Override
    public boolean onLongClick(final View v) {
        return sheetGrid.onLongClick(v);
    }

    @Override
    public void onSelectionChanged(CellRange selectedRange) {
        // The selection update runs later on the sheet view. savedText is refreshed from the
        // formula bar now, and captureText is set so the next startEditing records it again.
        sheetGrid.sheetView.post(new SelectionUpdateTask(this));

        savedText = sheetGrid.cellGrid.formulaBar.getText();
        captureText = true;
    }

    @Override
    public void onSelectionModeChanged(int mode) {
    }

    public final void setDrawingControl(QSDrawingEditorControl drawingControl) {
        this.drawingControl = drawingControl;
    }

    /** Gives the editor the cell's font, so its text is measured as the cell shows it. */
    public final void setCellFormat(CellFormat format) {
        if (format != null) {
            // OR-ing the two flags gives BOLD_ITALIC when both are set. A null format leaves the
            // typeface unchanged.
            inlineEditor.setTypeface(null, (format.getFont().bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL)
                    | (format.getFont().italic ? android.graphics.Typeface.ITALIC : android.graphics.Typeface.NORMAL));
        }
    }

    /** Places the editor over the active cell's range (its merged range when merged). */
    public final void setCellRange(CellRange range) {
        // Sizing is left entirely to the grid's resizeEditorToCell.
        sheetGrid.resizeEditorToCell();
    }
}
