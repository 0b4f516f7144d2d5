package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Stores the document's readonly flag.
 */
public final class ReadOnlyMode {

    private static boolean readOnly = false;

    /**
     * Retrieve the stored flag.
     * 
     * @return boolean
     */
    public static final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets the flag to true if the parent activity is null or its intent carries a true "read-only" extra.
     * 
     * @param parent
     *            parent activity
     */
    public static final void setReadOnlyFromIntent(Activity parent) {
        // A missing extra reads as false, so an activity that passes no extra is editable.
        readOnly = parent == null || parent.getIntent().getBooleanExtra("read-only", false);
    }

    /**
     * Checks whether width * height / densityDpi of the screen is at least 2400.
     * 
     * @param res resource var
     * 
     * @return boolean true if the screen passes the check
     */
    public static boolean isHighDensityScreen(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        // This is integer division. Example: 1080 * 1920 / 480 = 4320, which passes; 480 * 800 /
        // 240 = 1600, which fails.
        int dim = (metrics.widthPixels * metrics.heightPixels) / metrics.densityDpi;
        return dim >= 2400 ? true : false;
    }
}
