package unnamed;

import android.content.DialogInterface;

import com.qo.android.quicksheet.dialogs.fxbuilder.QSFormulaBuilderWindow;

/** No to clearing the recent functions: the question closes, the list stays. */
public class ClearRecentCancelListener implements DialogInterface.OnClickListener {

    public ClearRecentCancelListener(QSFormulaBuilderWindow window) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
