package unnamed;

import com.qo.android.quicksheet.QSSheetGridControl;

/** Works out the visible cells again, places the selection and redraws the sheet. */
public class GridRefreshTask implements Runnable {

    private final QSSheetGridControl sheet;

    public GridRefreshTask(QSSheetGridControl sheet) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        sheet.cellGrid.updateScrollRange();
        sheet.cellGrid.updateVisibleCells();
        sheet.activeSelection.refreshSelection();
        sheet.sheetView.invalidate();
    }
}
