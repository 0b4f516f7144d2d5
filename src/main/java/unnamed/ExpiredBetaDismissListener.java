package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * However the expired-trial dialog goes away, the activity that showed it closes with it.
 */
public class ExpiredBetaDismissListener implements DialogInterface.OnDismissListener {

    private final Activity manager;

    public ExpiredBetaDismissListener(Activity manager) {
        this.manager = manager;
    }

    public void onDismiss(DialogInterface dialog) {
        manager.finish();
    }
}
