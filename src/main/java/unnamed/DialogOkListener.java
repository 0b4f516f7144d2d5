package unnamed;

import android.content.DialogInterface;

import com.qo.android.filemanager.LormelioFileManager;

/**
 * OK on "SD card not available": the dialog closes and, while the storage is still missing, the
 * file manager drops what rests on it (toolbar, clipboard).
 */
public class DialogOkListener implements DialogInterface.OnClickListener {

    private final LormelioFileManager manager;

    public DialogOkListener(LormelioFileManager manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.checkStorageUnmounted(false);
    }
}
