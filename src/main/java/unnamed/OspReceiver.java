package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qo.android.filemanager.IOSPListener;

/**
 * The on-screen pointer's broadcasts: a pointer event (ACTION_EVENT, extras "x" and "y") goes to
 * the listener; a file the pointer tapped is sent out as ACTION_FILE_TAPPED with extra "path".
 */
public class OspReceiver extends BroadcastReceiver {

    public static final String ACTION_EVENT = "com.qo.android.osp.EVENT";
    public static final String ACTION_FILE_TAPPED = "com.qo.android.osp.FILE_TAPPED";

    private final IOSPListener listener;

    public OspReceiver(IOSPListener listener) {
        this.listener = listener;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_EVENT);
    }

    public static void send(Context context, String path) {
        context.sendBroadcast(new Intent(ACTION_FILE_TAPPED).putExtra("path", path));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onOSPEvent(intent.getIntExtra("x", 0), intent.getIntExtra("y", 0));
    }
}
