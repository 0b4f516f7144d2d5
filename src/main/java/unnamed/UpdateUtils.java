package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Helpers of the update check: strings, telling the user, and whether the device is online.
 */
public class UpdateUtils {

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /** A toast, or else a dialog the user closes. */
    public static void notifyUser(String message, boolean showToast, Context context) {
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            DialogBuilder.with(context).setMessage(message).setPositiveButton(android.R.string.ok, null).build().show();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
