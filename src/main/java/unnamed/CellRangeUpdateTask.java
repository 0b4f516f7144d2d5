package unnamed;

import com.qo.android.quicksheet.QSSheetGridControl;

/** Draws the cells again after a range of them changed (formulas elsewhere may follow). */
public class CellRangeUpdateTask implements Runnable {

    private final QSSheetGridControl sheet;

    public CellRangeUpdateTask(QSSheetGridControl sheet, int row, int column) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        sheet.cellGrid.releasePictures();
        sheet.cellGrid.updateScrollRange();
        sheet.cellGrid.updateVisibleCells();
        sheet.sheetView.invalidate();
    }
}
