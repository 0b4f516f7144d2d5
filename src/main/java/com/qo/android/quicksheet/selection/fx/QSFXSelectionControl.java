package com.qo.android.quicksheet.selection.fx;

import android.content.Context;

import com.qo.android.quicksheet.QSCellGridControl;
import com.qo.android.quicksheet.selection.base.QSSelectionControl;

import unnamed.ActionListener;
import unnamed.CellRange;
import unnamed.SelectionHandles;
import unnamed.SelectionListener;

/**
 * Selection control that keeps its own selection instead of the
 * sheet model's.
 *
 * @see QSSelectionControl
 */
public class QSFXSelectionControl extends QSSelectionControl implements ActionListener {
    /** The selection listener. */
    public SelectionListener selectionListener;

    /**
     * Create the selection control.
     *
     * @param gridControl the grid control
     * @param context     the context
     */
    public QSFXSelectionControl(QSCellGridControl gridControl, Context context) {
        // super runs the overridden initHandles and createSelectionView. currentSelection stays
        // null until updateHandles, applySelection or onSelectionChanged runs, and one of them
        // must run before the selection is read or drawn.
        super(gridControl, context);
    }

    /**
     * Current selection of this control.
     */
    private CellRange currentSelection;

    /**
     * Update the handles..
     *
     * @param newSelection the new selection
     */
    @Override
    public final void updateHandles(CellRange newSelection) {
        // set the current selection
        this.lastSelection = newSelection;
        this.currentSelection = newSelection;
        // lastSelection, which QSFXSelectionView outlines, is set only here, and this is the only
        // reset of selectionChanged.
        this.selectionChanged = false;
        super.updateHandles(newSelection);
    }

    /**
     * Notify selection listener.
     *
     * @param newSelection the new selection
     */
    private void notifySelectionListener(CellRange newSelection) {
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(newSelection);
        }
    }

    @Override
    public final CellRange getSelection() {
        return this.currentSelection;
    }

    @Override
    protected final void createSelectionView(Context context) {
        this.selectionView = new QSFXSelectionView(context);
        this.selectionView.setControl(this);
    }

    @Override
    protected final void applySelection(CellRange selection) {
        // update the handles to the new selection
        super.updateHandles(selection);
        // super.updateHandles bypasses the override above, so lastSelection keeps its range during
        // the drag.
        this.selectionChanged = true;
        this.currentSelection = selection;
        this.notifySelectionListener(selection);
        // The handles are not registered with the model, so they are told of the change directly.
        this.getSelectionHandles().onSelectionChanged(selection);
    }

    /** The last selection. */
    CellRange lastSelection;

    /** The selection changed. */
    private boolean selectionChanged;

    @Override
    protected final void initHandles(QSCellGridControl gridControl) {
        // the handles are not registered with the sheet model
        this.selectionHandles = new SelectionHandles(gridControl);
    }

    /**
     * There is no anchor comparison or mode change here, and anchorSelection is never read.
     */
    @Override
    protected final void finishSelectionGesture() {
        // clear active handle and finish gesture..
        this.activeHandle = null;
    }

    /**
     * Returns whether the selection was changed since the last handle update.
     *
     * @return true, if the selection changed
     */
    @Override
    public final boolean isInlineEditorShown() {
        return this.selectionChanged;
    }

    @Override
    public void onSelectionChanged(CellRange newSelection) {
        // update the handles to the new selection
        super.updateHandles(newSelection);
        // Unlike applySelection, this does not call the handles' onSelectionChanged.
        this.selectionChanged = true;
        this.currentSelection = newSelection;
        this.notifySelectionListener(newSelection);
    }

    /**
     * Mode changes are ignored.
     */
    @Override
    public void onSelectionModeChanged(int newMode) {
    }
}
