package unnamed;

import android.view.KeyEvent;

import com.qo.android.quicksheet.Quicksheet;

/** Runs the keyboard shortcuts' actions for the sheet. */
public class ActionDispatcher {

    public final Quicksheet activity;
    final ToolboxHost host;

    public ActionDispatcher(ToolboxHost host) {
        this.host = host;
        this.activity = host.quicksheet;
    }

    /** Before an action on the selection: the open popup closes. */
    public void prepare() {
        host.getActivePopup().dismiss();
    }

    /** Runs an action on the key's press. */
    public void dispatchKey(KeyEvent event, Runnable action) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            prepare();
            action.run();
        }
    }
}
