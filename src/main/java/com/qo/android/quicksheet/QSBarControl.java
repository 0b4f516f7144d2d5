/*
 * Controls the spreadsheet's formula bar, an edit view found by id whose focus, key and touch
 * events come here. When the bar gains focus, it records its starting text and starts the grid's
 * edit state; text beginning with "=" also starts formula editing. On focus loss or Enter, changed
 * text is validated against the document locale. If it differs from the cell, it goes to the
 * DocumentChecks editor, and commitEdit passes it to the registered CellValueListeners. Back
 * restores the cell text. Read-only grids skip validation and commits.
 */
package com.qo.android.quicksheet;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.base.ResourceHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.ActionListener;
import unnamed.CellData;
import unnamed.CellListener;
import unnamed.CellRange;
import unnamed.CommitTask;
import unnamed.DocumentChecks;
import unnamed.FeatureCheck;
import unnamed.FeatureFlags;
import unnamed.FormulaValidator;
import unnamed.KeyboardHelper;
import unnamed.CellValueListener;
import unnamed.SelectionTask;
import unnamed.SheetDocument;
import unnamed.TextEditListener;

public class QSBarControl
    implements ActionListener, TextEditListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener, CellListener
{
    public QSCellGridControl cellGridControl;
    public DocumentChecks editor;
    public QSBarView barView;
    /**
     * Bar text when focus was gained, or after a failed Enter. Focus loss only validates and
     * commits when the text differs from it.
     */
    private String originalText;
    private Quicksheet sheet;
    /**
     * Created on the first addListener. It stays null until then, which notifyListeners treats as
     * having no listeners.
     */
    private List listeners;

    public QSBarControl(Quicksheet quicksheet, QSCellGridControl gridControl, SheetDocument document)
    {
        sheet = quicksheet;
        cellGridControl = gridControl;
        editor = new DocumentChecks(cellGridControl, document);
        int editViewId = ResourceHelper.getViewId("sheet_edit");
        barView = (QSBarView)quicksheet.findViewById(editViewId);
        // All four focus directions point back at the bar itself, so arrow keys don't move focus
        // out of it.
        barView.setNextFocusDownId(editViewId);
        barView.setNextFocusUpId(editViewId);
        barView.setNextFocusLeftId(editViewId);
        barView.setNextFocusRightId(editViewId);
        // The bar starts INVISIBLE rather than GONE, so it keeps its layout space until show is
        // called.
        setBarVisible(false);
        barView.setOnKeyListener(this);
        barView.setOnFocusChangeListener(this);
        barView.setOnTouchListener(this);
        barView.editorListener = editor;
        document.addListener(this);
    }

    private void setBarVisible(boolean visible)
    {
        if (barView != null)
        {
            if (visible)
            {
                barView.setVisibility(View.VISIBLE);
            } else
            {
                barView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final int getCursorPosition()
    {
        return barView.cursorPosition;
    }

    public final QSBarView getBarView()
    {
        return barView;
    }

    public final String getText()
    {
        return barView.getText().toString();
    }

    public final void disable()
    {
        barView.setEnabled(false);
    }

    public final void setCursorPosition(int pos)
    {
        // The position is clamped to 0..length because setSelection throws on an index outside the
        // text. For example, 12 on a 5-character text gives 5, and -3 gives 0.
        if (pos > barView.getText().toString().length())
            pos = barView.getText().toString().length();
        
        if (pos < 0)
            pos = 0;
        
        barView.setCursorVisible(true);
        // Focus and the keyboard come first, then the caret is placed.
        focusAndShowKeyboard();
        barView.setSelection(pos);
    }

    public final void showCellValue(int row, int column)
    {
       setText((CharSequence) cellGridControl.getSheetGridControl().getDocument().getCellValue(row, column));
    }

    public final void addListener(CellValueListener listener)
    {
        if (listeners == null)
        {
            listeners = new LinkedList();
        }
        listeners.add(listener);
    }

    public final void setText(CharSequence text)
    {
        if (barView != null)
        {
            barView.setText(text);
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Typing in the focused bar hands editing over to the inline cell editor: the grid's
        // current edit ends and the inline control starts. This is skipped while a dialog is
        // active or the grid is read-only.
        boolean dialogActive = sheet.getDialog() != null && sheet.getDialog().isActive();
        if (!dialogActive && barView.isFocused() && !cellGridControl.getSheetGridControl().readOnly)
        {
            cellGridControl.getSheetGridControl().endEdit();
            cellGridControl.getSheetGridControl().getInlineControl().startEditing();
        }
    }

    public final void commitText(String sText)
    {
        // The text is stored in the editor even when barView is null; only the CommitTask queued
        // on the grid is skipped.
        editor.setEditedText(sText);
        if (barView != null)
        {
            cellGridControl.getSheetGridControl().runOnGrid(new CommitTask(this));
        }
    }

    public final boolean isEditing()
    {
        return barView.editing;
    }

    public final int getCursorEnd()
    {
        return barView.cursorEnd;
    }

    public final void enable()
    {
        QSBarView qsbarview = barView;
        // The bar is enabled only when this flag is on. Otherwise the call does nothing, and a
        // disabled bar stays disabled.
        boolean flag = FeatureFlags.INSTANCE.isEnabled();
        if (flag)
        {
            qsbarview.setEnabled(true);
        }
    }

    public final void notifyListeners(String sText)
    {
        if (listeners != null)
        {
            // The target is the editor's start cell. Inside a merged area it becomes the merge's
            // start cell, e.g. editing (5,3) in a merge starting at (4,2) reports (4,2) to every
            // listener.
            int row = editor.startRow;
            int col = editor.startColumn;
            int mergeRow = row;
            int mergeCol = col;
            if (cellGridControl.getSheetModel().isMergeEnabled() && cellGridControl.getSheetModel().isMergedAt(row, col))
            {
                mergeRow = cellGridControl.getSheetModel().getMergeStartRow(row, col);
                // The start column is looked up at the start row already found, not at the edited
                // row.
                mergeCol = cellGridControl.getSheetModel().getMergeStartColumn(mergeRow, mergeCol);
            }
            for (Iterator iter = listeners.iterator(); iter.hasNext();)
            {
                ((CellValueListener)iter.next()).setCellValue(mergeRow, mergeCol, sText);
            }
        }
    }

    public final boolean isFocused()
    {
        return barView.hasFocus();
    }

    public final int getSelectionStart()
    {
        return barView.getSelectionStart();
    }

    public final void show()
    {
        setBarVisible(true);
    }

    public final void clearEditing()
    {
        barView.editing = false;
    }

    public final void hideKeyboard()
    {
        KeyboardHelper.init();
        KeyboardHelper.hideKeyboard(barView);
    }

    public final void focusAndShowKeyboard()
    {
        barView.requestFocus();
        KeyboardHelper.getInputMethodManager(barView.getContext()).showSoftInput(barView, 0);
    }

    public final void commitEdit()
    {
        // Sends the editor's pendingText, not the bar's text, so callers update the editor before
        // calling this.
        notifyListeners(editor.pendingText);
    }

    @Override
    public final void cancelEdit()
    {
        /*
         * Check  if the cell from the widget is not edit able
         */
        if (cellGridControl == null || cellGridControl.getSheetGridControl() == null || cellGridControl.getSheetGridControl().readOnly)
        {
            // A missing grid control or a read-only grid exits cell editing instead of restoring
            // text.
            sheet.exitCellEdit();
        } else
        {
            // The bar and editor are reset to the cell's stored text. The focus loss that
            // clearFocus triggers then finds the bar equal to the cell and commits nothing.
            setText(cellGridControl.getCellText());
            editor.setEditedText(cellGridControl.getCellText());
            cellGridControl.refreshSheet();            
        }
        hideKeyboard();
        barView.clearFocus();
    }

    @Override
    public final void resetText()
    {
        // Recommits the editor's current edited text through commitText, which queues a CommitTask
        // on the grid.
        commitText(editor.getEditedText());
    }

    @Override
    public final void onEditFinished()
    {
    }

    public final void simulateTap()
    {
        if (barView != null)
        {
            // Synthesized ACTION_DOWN followed by ACTION_UP; the down times are earlier so the up
            // event comes after the down.
            barView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis() - 20L, SystemClock.uptimeMillis() - 10L, MotionEvent.ACTION_DOWN,
                    (barView.getRight() + barView.getLeft()) / 2, (barView.getTop() + barView.getBottom()) / 2, 0));
            barView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis() - 5L, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                    (barView.getRight() + barView.getLeft()) / 2, (barView.getTop() + barView.getBottom()) / 2, 0));
        }
    }

    /**
     * Called when the focus state of a view has changed.
     * 
     * @param v
     * The view whose state has changed.
     * @param hasFocus
     * The new focus state of v.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Nothing happens without an editor and grid control, or when FeatureCheck is off. The
        // inner if has no braces, so the else below pairs with hasFocus.
        if (editor != null && cellGridControl != null)
        {
            if (FeatureCheck.isEnabled())
                if (hasFocus)
                {
                    // Saved so that focus loss can tell whether the user changed the text.
                    originalText = editor.getEditedText();
                    if (cellGridControl.getSheetGridControl() != null)
                    {
                        cellGridControl.resetSelectionMode();
                    }
                    cellGridControl.getSheetGridControl().onEditStart();
                    cellGridControl.getSheetGridControl().updateEditState();
                    // Text starting with "=" switches to formula editing, e.g. "=A1+1". Empty text
                    // and read-only grids never do.
                    if (barView.getText().length() > 0 && barView.getText().toString().startsWith("=")
                            && !cellGridControl.getSheetGridControl().readOnly)
                    {
                        sheet.startFormulaEdit();
                    }
                }
                else
                {
                    /*
                     * Formula bar has no focus but its value has changed.
                     */
                    if (!barView.getText().toString().equals(originalText))
                    {
                        // Stored before validation, so even invalid text stays in the editor.
                        editor.setEditedText(barView.getText().toString());
                        /*
                         * Validate only if the spreadsheet is in edit mode.
                         */
                        if (!FormulaValidator.validate(barView.getText().toString(), cellGridControl.getSheetGridControl().getDocument().getLocale()).isValid
                                && !cellGridControl.getSheetGridControl().readOnly)
                        {
                            FormulaValidator.showError(cellGridControl.getActivity());
                        }
                        else if (!cellGridControl.getSheetGridControl().readOnly && !cellGridControl.getCellText().equals(barView.getText().toString()))
                        {
                            commitEdit();
                        }
                    }
                    // Formula editing ends on every focus loss in an editable grid, even when the
                    // text is unchanged.
                    if (!cellGridControl.getSheetGridControl().readOnly)
                    {
                        sheet.endFormulaEdit();
                    }
                }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // True consumes Enter and Back key-down events. Every other key, and every key-up
        // including Enter's, returns false so the view handles it.
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
        {
            QSSheetGridControl sheetGridControl = cellGridControl.getSheetGridControl();
            // A read-only grid skips validation and commit; it only hides the keyboard, drops
            // focus and resets the sheet mode.
            if (!sheetGridControl.readOnly)
            {
                /*
                 * Validate only if the spreadsheet is in edit mode.
                 */
                if (!FormulaValidator.validate(barView.getText().toString(), cellGridControl.getSheetGridControl().getDocument().getLocale()).isValid
                        && !sheetGridControl.readOnly)
                {
                    // On invalid input the selection does not move and the bar keeps its text;
                    // the focus loss below then does not check it (and show the error) again.
                    FormulaValidator.showError(cellGridControl.getActivity());
                    originalText = barView.getText().toString();
                }
                else
                {
                    // cell picking ends first: it locks the selection and holds back the undo history
                    sheet.endFormulaEdit();
                    // Only text that differs from the cell is committed; the selection moves right
                    // either way.
                    if (!cellGridControl.getCellText().equals(barView.getText().toString()))
                    {
                        editor.setEditedText(barView.getText().toString());
                        commitEdit();
                    }
                    cellGridControl.moveSelectionRight();
                    cellGridControl.getSheetModel().setEnterDirection(0);
                    // Scrolling is skipped on the last row, e.g. with 100 rows it happens for
                    // active rows 0 to 98.
                    if (cellGridControl.getActiveRow() < cellGridControl.getSheetModel().getRowCount() -1)
                    {
                        cellGridControl.scrollTo(cellGridControl.getActiveRow(), cellGridControl.getActiveColumn());
                    }
                    // The bar then shows the newly active cell's text. The onFocusChange pass that
                    // clearFocus triggers below sees bar and cell equal and doesn't commit again.
                    setText(cellGridControl.getCellText());
                    barView.invalidate();
                }
            }
            hideKeyboard();
            barView.clearFocus();
            if (!sheetGridControl.readOnly)
            {
                sheetGridControl.commitCell();
                cellGridControl.endEditing();
            }
            else
            {
                sheet.resetMode();
            }
        }
        else
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
        {
            cancelEdit();
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Notifies the listener that a selection change has happened.
     * 
     * @param range
     * The new selection range.
     */
    @Override
    public void onSelectionChanged(CellRange range)
    {
        if (cellGridControl != null && cellGridControl.getSheetGridControl() != null
                && cellGridControl.getSheetGridControl().quicksheet != null && !cellGridControl.getSheetGridControl().readOnly)
        {
            // The bar update is posted to the sheet's handler as a SelectionTask rather than run
            // inline. Nothing is posted for a read-only grid or when any link in the chain is
            // null.
            cellGridControl.getSheetGridControl().quicksheet.getHandler().post(new SelectionTask(this));
        }
    }

    /**
     * Notifies the listener that selection mode has changed.
     * 
     * @param newMode
     * the new mode.
     */
    @Override
    public void onSelectionModeChanged(int newMode)
    {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        QSSheetGridControl sheetGridControl = cellGridControl.getSheetGridControl();
        // A touch while the inline editor is hidden opens it on the active cell, offset past the
        // row and column headers, and ends the grid's own edit state.
        if (!sheetGridControl.getInlineControl().inlineEditor.isShown())
        {
            CellData cellDataValue = sheetGridControl.getDocument().getCellData(sheetGridControl.getCellGrid().getActiveRow(),
                    sheetGridControl.getCellGrid().getActiveColumn());
            if (cellDataValue != null)
            {
                // The range is set both before and after startEditing and setOffset. Both calls
                // are skipped when the active cell has no data.
                sheetGridControl.getInlineControl().setCellRange(cellDataValue.range);
            }
            
            QSInlineControl inlineControl = sheetGridControl.getInlineControl();
            inlineControl.startEditing();
            inlineControl.setOffset(sheetGridControl.rowHeader.getWidth(), sheetGridControl.columnHeader.getHeight());
            if (cellDataValue != null)
            {
                inlineControl.setCellRange(cellDataValue.range);
            }
            inlineControl.inlineEditor.setCursorVisible(true);
            sheetGridControl.endEdit();
        }
        
        // Returns false so the bar still handles the touch itself.
        return false;
    }

}
