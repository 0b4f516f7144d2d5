package unnamed;

import com.qo.android.quickcommon.ui.QOAdjustmentWidget;
import com.qo.android.quickword.TableController;
import com.qo.android.quickword.ui.QWBaseLayoutTab;

/**
 * Sets the width of the cursor's column to the value of the layout tab's widget (centimetres).
 */
public class CellWidthAdjustmentListener implements QOAdjustmentWidget.AdjustmentListener {

    private final QWBaseLayoutTab tab;

    public CellWidthAdjustmentListener(QWBaseLayoutTab tab) {
        this.tab = tab;
    }

    @Override
    public void onValueChanged(double value) {
        if (tab.listener != null) {
            apply(tab.listener.editorController.getTableController(), value);
        }
    }

    protected void apply(TableController tables, double value) {
        tables.setCellWidth(value);
    }
}
