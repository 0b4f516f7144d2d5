package unnamed;

import com.qo.android.quickword.TableController;
import com.qo.android.quickword.ui.QWBaseLayoutTab;

/**
 * Sets the height of the cursor's row to the value of the layout tab's widget (centimetres).
 */
public class CellHeightAdjustmentListener extends CellWidthAdjustmentListener {

    public CellHeightAdjustmentListener(QWBaseLayoutTab tab) {
        super(tab);
    }

    @Override
    protected void apply(TableController tables, double value) {
        tables.setCellHeight(value);
    }
}
