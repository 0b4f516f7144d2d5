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
        // the handles stay on the active selection's range (the cells a formula picked, in formula mode)
        sheet.activeSelection.getSelectionHandles().setRange(new CellRange(sheet.activeSelection.getSelection()));
        sheet.sheetView.invalidate();
    }
}
