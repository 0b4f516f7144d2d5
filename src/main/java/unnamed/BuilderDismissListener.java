package unnamed;

import android.content.DialogInterface;

import com.qo.android.quicksheet.dialogs.fxbuilder.QSFormulaBuilderWindow;

/** The function picker's dialog closed (Back, or a touch outside): the picker closes. */
public class BuilderDismissListener implements DialogInterface.OnCancelListener {

    private final QSFormulaBuilderWindow window;

    public BuilderDismissListener(QSFormulaBuilderWindow window) {
        this.window = window;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        window.dismiss();
    }
}
