package unnamed;

import com.qo.android.quickpoint.Quickpoint;
import com.qo.android.quickpoint.dialogs.QPInsertSlideDlg;

/**
 * The progress of inserting a slide; when it closes, the insert-slide dialog closes too.
 */
public class InsertProgressTask extends ProgressTask {

    public InsertProgressTask(QPInsertSlideDlg.GridItemListener listener, Quickpoint app, String message, Thread thread) {
        super(app, null, thread, true, false);
        setMessage(message);
        setOnDismissListener(dialog -> listener.owner.dismissDialogs());
    }
}
