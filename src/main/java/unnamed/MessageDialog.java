/*
 * Keeps a context, a message and a listener, and builds the AlertDialog only when needed. show
 * calls prepare only while no dialog exists, so later calls reuse the same dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/** A message with an OK button. */
public class MessageDialog {

    public Dialog dialog;
    private final Context context;
    private final String message;
    private final ErrorDialogListener listener;

    private MessageDialog(Context context, String message, ErrorDialogListener listener) {
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    public static MessageDialog create(Context context, String message, ErrorDialogListener listener) {
        return new MessageDialog(context, message, listener);
    }

    /** Builds the dialog. */
    public void prepare() {
        // The listener gets the OK button's click. The message is fixed when the object is
        // created, so calling prepare again builds a dialog with the same text.
        dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).create();
    }

    public void show() {
        if (dialog == null) {
            prepare();
        }
        dialog.show();
    }
}
