/*
 * Applies a zoom first to the grid's sheet model and then to the grid itself.
 */
package unnamed;

import com.qo.android.quicksheet.QSCellGridControl;
import com.qo.android.quicksheet.QSSheetGridControl;

/** Lays the sheet out at a new zoom. */
public class SheetZoomControl {

    public QSSheetGridControl host;
    private final QSCellGridControl grid;

    public SheetZoomControl(QSCellGridControl grid) {
        this.grid = grid;
    }

    public void apply(int zoom) {
        SheetDocument document = grid.getSheetModel();
        document.zoom.setZoom(zoom);
        // The layout is redone at the new zoom before the grid's scroll range is updated from it.
        document.relayout();
        grid.setZoomLevel(zoom);
        grid.updateScrollRange();
        grid.scrollBy(0, 0);
        // host is optional; without one, the selection is left as it is.
        if (host != null) {
            host.activeSelection.refreshSelection();
        }
    }
}
