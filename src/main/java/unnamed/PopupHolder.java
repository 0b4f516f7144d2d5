package unnamed;

import android.app.Dialog;

/** The popup dialog open over the sheet, if any. */
public class PopupHolder {

    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public boolean isActive() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
