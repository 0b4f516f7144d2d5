package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the expired-trial dialog closes the activity that showed it.
 */
public class ExpiredBetaClickListener implements DialogInterface.OnClickListener {

    private final Activity manager;

    public ExpiredBetaClickListener(Activity manager) {
        this.manager = manager;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.finish();
    }
}
