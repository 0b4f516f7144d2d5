package unnamed;

import com.qo.android.quicksheet.QSColumnHeaderView;
import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.Quicksheet;

/** The column letters above the cells. */
public class ColumnHeaderControl extends HeaderControl {

    public final QSColumnHeaderView view;

    public ColumnHeaderControl(Quicksheet quicksheet, QSSheetGridControl sheet) {
        super(quicksheet, sheet, false);
        view = new QSColumnHeaderView(quicksheet, this);
    }

    /** The whole width of the sheet view; the row header's part is left empty. */
    @Override
    public int getWidth() {
        return sheet.sheetView.getWidth();
    }

    @Override
    public int getHeight() {
        return getDepth();
    }
}
