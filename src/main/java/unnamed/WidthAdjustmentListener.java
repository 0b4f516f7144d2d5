package unnamed;

import com.qo.android.quickcommon.ui.QOAdjustmentWidget;
import com.qo.android.quicksheet.dragtoolbox.control.QSCellTabView;

/** The cell tab's width (characters) of the selected columns: a new value resizes them, autofit fits them to their text. */
public class WidthAdjustmentListener implements QOAdjustmentWidget.AdjustmentListener {

    private final QSCellTabView view;

    public WidthAdjustmentListener(QSCellTabView view) {
        this.view = view;
    }

    @Override
    public void onValueChanged(double value) {
        if (view.tabControl != null) {
            view.tabControl.resizeColumns(value);
        }
    }

    @Override
    public void onAutofit() {
        if (view.tabControl != null) {
            view.tabControl.autofit();
        }
    }
}
