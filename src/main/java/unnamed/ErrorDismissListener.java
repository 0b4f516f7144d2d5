package unnamed;

import android.content.DialogInterface;

/** When the wrong-formula message closes, the control that showed it gets the focus back. */
public class ErrorDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        FormulaErrorCallback callback = FormulaValidator.callback;
        FormulaValidator.callback = null;
        if (callback != null) {
            callback.run();
        }
    }
}
