/*
 * Passes the closing of an insert-slide dialog on to that dialog's activity as
 * onDialogClosed(false). The DialogInterface argument is not used; the stored dialog is used
 * instead.
 */
package unnamed;

import android.content.DialogInterface;

import com.qo.android.quickpoint.dialogs.QPInsertSlideDlg;

/**
 * Tells the editor that the insert-slide dialog closed.
 */
public class InsertDismissListener implements DialogInterface.OnDismissListener {
    private final QPInsertSlideDlg dialog;

    public InsertDismissListener(QPInsertSlideDlg dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        QPInsertSlideDlg.getActivity(dialog).onDialogClosed(false);
    }
}
