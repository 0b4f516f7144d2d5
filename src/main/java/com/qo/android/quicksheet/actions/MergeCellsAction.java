/*
 * Builds a sheet edit whose work removes every existing merge that meets the range, empties each
 * cell except the top-left one, then records the range as a new merge.
 */
package com.qo.android.quicksheet.actions;

import unnamed.CellRange;
import unnamed.SheetEditAction;
import unnamed.Worksheet;

/** Merges a range: its first cell keeps its content, the others are emptied. */
public class MergeCellsAction extends SheetEditAction implements HasActionCallback {

    public MergeCellsAction(Worksheet sheet, CellRange range) {
        super(sheet, range, true, () -> {
            sheet.merges.removeIf(m -> m.intersects(range));
            for (int r = range.top; r <= range.bottom; r++) {
                for (int c = range.left; c <= range.right; c++) {
                    // Only the top-left cell survives, e.g. rows 2–3 by columns 1–2 empties three
                    // of four cells.
                    if (r != range.top || c != range.left) {
                        sheet.putCell(r, c, null);
                    }
                }
            }
            sheet.merges.add(new CellRange(range));
        });
    }
}
