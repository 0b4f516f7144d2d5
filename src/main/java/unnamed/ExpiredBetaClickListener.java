package unnamed;

import android.content.DialogInterface;

import com.qo.android.filemanager.LormelioFileManager;

/**
 * OK on the expired-trial dialog closes the file manager.
 */
public class ExpiredBetaClickListener implements DialogInterface.OnClickListener {

    private final LormelioFileManager manager;

    public ExpiredBetaClickListener(LormelioFileManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.finish();
    }
}
