package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.popuptoolbox.QPScrollPopupToolbox;

/**
 * Enables the presentation toolbox's Undo and Redo as the undo history allows, on the UI thread,
 * for every message it is sent.
 */
public class ToolboxHandler extends Handler {

    private final QPScrollPopupToolbox toolbox;

    public ToolboxHandler(QPScrollPopupToolbox toolbox) {
        super(Looper.getMainLooper());
        this.toolbox = toolbox;
    }

    @Override
    public void handleMessage(Message msg) {
        toolbox.setItemEnabled(ResourceHelper.getMenuItemId("menu_quickpoint_undo"), UndoManager.getInstance().canUndo());
        toolbox.setItemEnabled(ResourceHelper.getMenuItemId("menu_quickpoint_redo"), UndoManager.getInstance().canRedo());
    }
}
