/*
 * Redraws one cell by rebuilding the cached picture at its position, then invalidating the sheet
 * view so it repaints.
 */
package unnamed;

import com.qo.android.quicksheet.QSSheetGridControl;

/** Draws one changed cell again. */
public class CellUpdateTask implements Runnable {

    private final QSSheetGridControl sheet;
    private final int row;
    private final int column;

    public CellUpdateTask(QSSheetGridControl sheet, int row, int column) {
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }

    @Override
    public void run() {
        // The sheet id is read when the task runs, not when it was created.
        sheet.cellGrid.refreshPictureAt(new CellPosition(row, column, sheet.getDocument().getSheetId()));
        sheet.sheetView.invalidate();
    }
}
