package unnamed;

import android.view.View;

import com.qo.android.quicksheet.QSBaseToolboxControl;
import com.qo.android.quicksheet.Quicksheet;

/** What hosts the sheet's toolboxes: the cell format toolbox, the edit toolbar and the popups. */
public class ToolboxHost {

    public final Quicksheet quicksheet;

    public ToolboxHost(Quicksheet quicksheet) {
        this.quicksheet = quicksheet;
    }

    public QSBaseToolboxControl getToolbox() {
        return quicksheet.getCellToolbox();
    }

    /** The edit toolbar, shown while a cell is edited. */
    public View getToolbarView() {
        return quicksheet.getToolbar();
    }

    public PopupHolder getActivePopup() {
        return quicksheet.getDialog();
    }

    /** Whether hideAll closed the toolbox (it shows again when the formula ends). */
    private boolean toolboxHidden;

    /** Closes the toolbox and the popups, as a formula takes the sheet for picking cells. */
    public void hideAll() {
        toolboxHidden = getToolbox() != null && getToolbox().isVisible();
        if (toolboxHidden) {
            getToolbox().onDeactivate();
        }
        getActivePopup().dismiss();
    }

    /** Shows the toolbox again that hideAll closed. */
    public void showHidden() {
        if (toolboxHidden) {
            toolboxHidden = false;
            getToolbox().onActivate();
        }
    }
}
