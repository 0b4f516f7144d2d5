package unnamed;

import android.content.DialogInterface;

import com.qo.android.quicksheet.dialogs.fxbuilder.QSFormulaBuilderWindow;

/** Yes to clearing the recent functions: the list is emptied and shown empty. */
public class ClearRecentConfirmListener implements DialogInterface.OnClickListener {

    private final QSFormulaBuilderWindow window;

    public ClearRecentConfirmListener(QSFormulaBuilderWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        window.recentFunctions.clear();
        dialog.dismiss();
        window.showRecentFunctions();
    }
}
