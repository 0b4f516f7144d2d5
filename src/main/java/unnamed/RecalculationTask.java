package unnamed;

import com.qo.android.quicksheet.QSCellGridControl;

/** Recalculates the workbook off the UI thread (one at a time), then lets the sheet show the results. */
public class RecalculationTask implements Runnable {

    private final QSCellGridControl grid;

    public RecalculationTask(QSCellGridControl grid, CellData start) {
        this.grid = grid;
    }

    @Override
    public void run() {
        synchronized (QSCellGridControl.getLock()) {
            grid.getSheetModel().getWorkbook().recalculate();
        }
        QSCellGridControl.getSheetControlOf(grid).onCellsRecalculated();
    }
}
