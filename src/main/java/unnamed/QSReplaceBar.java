package unnamed;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.dialogs.ReplacePanel;
import com.qo.android.quicksheet.Quicksheet;

/** The find and replace bar above the sheet. */
public class QSReplaceBar {

    public final ReplacePanel panel;
    final Quicksheet quicksheet;

    public QSReplaceBar(Quicksheet quicksheet) {
        this.quicksheet = quicksheet;
        panel = (ReplacePanel) quicksheet.findViewById(ResourceHelper.getViewId("replacePanel"));
        panel.close();
    }

    /** Whether the bar is open. */
    public boolean isActive() {
        return panel.isOpen();
    }
}
