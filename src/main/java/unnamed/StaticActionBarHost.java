package unnamed;

import android.app.Activity;

/**
 * The activity that a static (tablet) action bar belongs to.
 */
public class StaticActionBarHost {
    public Activity activity;
}
