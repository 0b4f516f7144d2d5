/*
 * Turns a prompt dialog click into a result. It builds a bundle with PromptResults for the clicked
 * index, sends it to the receiver when one was given, and always dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Click listener for prompt dialogs
 */
public final class ResultClickListener implements DialogInterface.OnClickListener {

    private Context context;
    private ResultReceiver resultReceiver;

    /**
     * Constructor for ResultClickListener
     * 
     * @param cont
     *            Application context
     * @param receiver
     *            Receiver for result
     */
    public ResultClickListener(Context cont, ResultReceiver receiver) {
        context = cont;
        resultReceiver = receiver;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Bundle bundle = PromptResults.createResultBundle(context, which);
        // The bundle is built even when there is no receiver to send it to.
        if (resultReceiver != null) {
            int requestCode = -1;
            // Indices 0, 1 and 2 pass through as the result code. Any other value, such as the
            // negative constants Android uses for dialog buttons, sends -1.
            switch (which) {
                case 0:
                    requestCode = 0;
                    break;
                case 1:
                    requestCode = 1;
                    break;
                case 2:
                    requestCode = 2;
                    break;
                default:
                    break;
            }
            resultReceiver.send(requestCode, bundle);
        }
        dialog.dismiss();
    }
}
