package unnamed;

import com.qo.android.quicksheet.QSSheetGridControl;

import java.util.TimerTask;

/** A second tap on the active cell, after a pause: it opens the cell's editor. */
public class CellTapTask extends TimerTask {

    private final QSSheetGridControl sheet;

    public CellTapTask(QSSheetGridControl sheet) {
        this.sheet = sheet;
    }

    @Override
    public void run() {
        cancel();
        sheet.runOnUi(sheet::editActiveCell);
    }
}
