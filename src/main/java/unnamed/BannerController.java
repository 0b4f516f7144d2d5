package unnamed;

import android.app.Activity;
import android.webkit.WebView;

import com.qo.android.base.ResourceHelper;

/**
 * The file manager's banner: the activity it shows in, and the banner shipped with the app, shown
 * when neither the server nor the cache has one.
 */
public class BannerController {

    public final Activity activity;

    public BannerController(Activity activity) {
        this.activity = activity;
    }

    public void loadFallback(WebView webView) {
        webView.loadDataWithBaseURL(null, activity.getString(ResourceHelper.getStringId("banner_fallback")),
                "text/html", "utf-8", null);
    }
}
