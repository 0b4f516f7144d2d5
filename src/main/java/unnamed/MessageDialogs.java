package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.qo.android.base.ResourceHelper;

/**
 * The dialogs for a file the app can't open: its type is not supported, or it can't be read.
 */
public class MessageDialogs {

    private static AlertDialog show(final Activity activity, String message, final boolean finishOnClose) {
        AlertDialog dialog = DialogBuilder.with(activity).setMessage(ResourceHelper.getStringId(message))
                .setPositiveButton(android.R.string.ok, null).build();
        if (finishOnClose) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    activity.finish();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /** With finishOnClose the activity ends when the dialog closes. */
    public static AlertDialog showUnsupportedDialog(boolean finishOnClose, Activity activity) {
        return show(activity, "unsupported_file", finishOnClose);
    }

    public static AlertDialog showCannotOpenDialog(Activity activity) {
        return show(activity, "cannot_open_file", false);
    }
}
