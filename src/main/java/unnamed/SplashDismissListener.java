package unnamed;

import android.content.DialogInterface;

import com.qo.android.filemanager.LormelioFileManager;

/**
 * When the splash goes, the file list takes the focus.
 */
public class SplashDismissListener implements DialogInterface.OnDismissListener {

    private final LormelioFileManager manager;

    public SplashDismissListener(LormelioFileManager manager) {
        this.manager = manager;
    }

    public void onDismiss(DialogInterface dialog) {
        manager.fileListView.requestFocus();
    }
}
