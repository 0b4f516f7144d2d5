package unnamed;

import com.qo.android.base.ResourceHelper;
import android.content.Context;

/**
 * Notifies the user that the server could not be contacted for updates.
 */
final class ServerUpdateNotifier implements Runnable {

    private Context context;
    private boolean showToast;

    ServerUpdateNotifier(Context aContext, boolean aShowToast) {
        context = aContext;
        showToast = aShowToast;
    }

    /**
     * The message is read from resources when run, not when constructed; showToast is passed
     * through unchanged.
     */
    public final void run() {
        String message = UpdateUtils.getString(context, ResourceHelper.getStringId("can_not_contact_server_for_updates"));
        UpdateUtils.notifyUser(message, showToast, context);
    }
}
