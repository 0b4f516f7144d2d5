package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qo.android.filemanager.LormelioFileManager;

/**
 * Storage mounted: the root's listing is renewed. Storage removed: the file manager drops what
 * rests on it and goes back to the root.
 */
public class MediaMountReceiver extends BroadcastReceiver {

    private final LormelioFileManager manager;

    public MediaMountReceiver(LormelioFileManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            if (manager.isRootFolder()) {
                manager.fileAdapter.navigateTo(manager.currentPath);
            }
        } else {
            manager.checkStorageUnmounted(false);
        }
    }
}
