package com.qo.android.quicksheet.actions;

import unnamed.CellRange;
import unnamed.SheetEditAction;
import unnamed.Worksheet;

/** Unmerges every merged range that meets a range. */
public class UnmergeCellsAction extends SheetEditAction implements HasActionCallback {

    public UnmergeCellsAction(Worksheet sheet, CellRange range) {
        super(sheet, range, true, () -> sheet.merges.removeIf(m -> m.intersects(range)));
    }
}
