package unnamed;

import com.qo.android.quicksheet.actions.HasActionCallback;
import com.qo.android.quicksheet.dragtoolbox.control.QSCellTabControl;

/** After a merge or unmerge (or its undo), the cell tab shows the new state. */
public class MergeActionCallback implements HasActionCallback.Callback {

    private final QSCellTabControl control;

    public MergeActionCallback(QSCellTabControl control) {
        this.control = control;
    }

    @Override
    public void onActionDone() {
        control.refreshTab();
    }
}
