package unnamed;

import com.qo.android.quicksheet.QSBarControl;

/** After a selection change, shows the new active cell's text in the formula bar. */
public class SelectionTask implements Runnable {

    private final QSBarControl bar;

    public SelectionTask(QSBarControl bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        if (!bar.isFocused()) {
            bar.setText(bar.cellGridControl.getCellText());
        }
    }
}
