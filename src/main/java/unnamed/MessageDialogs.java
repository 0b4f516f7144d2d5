package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qo.android.base.ResourceHelper;

/** The app's common messages: a file that cannot be opened, a file type that is not supported. */
public final class MessageDialogs {

    private MessageDialogs() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static AlertDialog showCannotOpenDialog(Activity activity) {
        return show(activity, "cannot_open_file");
    }

    public static AlertDialog showUnsupportedDialog(boolean isFolder, Activity activity) {
        return show(activity, "unsupported_file_type");
    }

    private static AlertDialog show(Activity activity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(ResourceHelper.getStringId(message))
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
        return dialog;
    }
}
