package unnamed;

import android.content.DialogInterface;

/** The OK button of an error message: closes it. */
public class ErrorDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
