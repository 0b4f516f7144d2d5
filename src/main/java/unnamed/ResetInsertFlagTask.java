package unnamed;

import com.qo.android.quickpoint.dialogs.QPInsertSlideDlg;

/**
 * Clears the insert-in-progress flag, posted 2 s after the insert-slide dialog shows.
 */
public class ResetInsertFlagTask implements Runnable {
    private final QPInsertSlideDlg dialog;

    public ResetInsertFlagTask(QPInsertSlideDlg dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        QPInsertSlideDlg.setInsertInProgress(false);
    }
}
