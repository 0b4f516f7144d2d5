/*
 * Sizes the row number strip. It builds its QSRowHeaderView around itself, takes the header
 * thickness as its width, and takes the sheet view's height less getDepth as its height.
 */
package unnamed;

import com.qo.android.quicksheet.QSRowHeaderView;
import com.qo.android.quicksheet.QSSheetGridControl;
import com.qo.android.quicksheet.Quicksheet;

/** The row numbers left of the cells. */
public class RowHeaderControl extends HeaderControl {

    public final QSRowHeaderView view;

    public RowHeaderControl(Quicksheet quicksheet, QSSheetGridControl sheet) {
        super(quicksheet, sheet, true);
        view = new QSRowHeaderView(quicksheet, this);
    }

    @Override
    public int getWidth() {
        return getThickness();
    }

    /** The height below the column header. */
    @Override
    public int getHeight() {
        // Clamped at zero: a 30-pixel view with a depth of 40 gives 0, not -10.
        return Math.max(sheet.sheetView.getHeight() - getDepth(), 0);
    }
}
