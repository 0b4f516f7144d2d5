package unnamed;

import com.qo.android.quickcommon.ui.QOAdjustmentWidget;
import com.qo.android.quicksheet.dragtoolbox.control.QSCellTabView;

/** The cell tab's height (points) of the selected rows: a new value resizes them, autofit fits them to their text. */
public class HeightAdjustmentListener implements QOAdjustmentWidget.AdjustmentListener {

    private final QSCellTabView view;

    public HeightAdjustmentListener(QSCellTabView view) {
        this.view = view;
    }

    @Override
    public void onValueChanged(double value) {
        if (view.tabControl != null) {
            view.tabControl.resizeRows(value);
        }
    }

    @Override
    public void onAutofit() {
        if (view.tabControl != null) {
            view.tabControl.autofit();
        }
    }
}
