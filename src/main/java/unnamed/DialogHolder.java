package unnamed;

import android.app.Dialog;

/**
 * Holds a dialog that its buttons close.
 */
public class DialogHolder {
    public Dialog dialog;
}
