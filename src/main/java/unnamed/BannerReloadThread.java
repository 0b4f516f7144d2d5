package unnamed;

import android.app.Activity;

/**
 * Fetches a new banner into the cache while the device is online, then ends its activity.
 */
public class BannerReloadThread extends Thread {

    private final Activity activity;

    public BannerReloadThread(Activity activity) {
        super("BannerReloadThread");
        this.activity = activity;
    }

    @Override
    public void run() {
        if (UpdateUtils.isConnected(activity)) {
            BannerLoader.download(activity);
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }
}
