package unnamed;

import android.content.DialogInterface;

import com.qo.android.filemanager.LormelioFileManager;

/**
 * However the expired-trial dialog goes away, the file manager closes with it.
 */
public class ExpiredBetaDismissListener implements DialogInterface.OnDismissListener {

    private final LormelioFileManager manager;

    public ExpiredBetaDismissListener(LormelioFileManager manager) {
        this.manager = manager;
    }

    public void onDismiss(DialogInterface dialog) {
        manager.finish();
    }
}
