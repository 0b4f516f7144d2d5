package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Loads the banner from the banner server (QO_BANNER_URL) into the cache's webviewCache folder and
 * shows it from there. A new banner is due when none was loaded yet, or when the cached one is
 * still shown more than a day after it was loaded.
 */
public class BannerLoader {

    private static final String PREFS = "banner";
    private static final long LIFETIME = 24L * 60 * 60 * 1000;

    public static File getCacheFile() {
        return new File(new File(StorageHelper.getCacheDir(), "webviewCache"), "banner.html");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isUpdateDue(Context context) {
        SharedPreferences prefs = prefs(context);
        return !getCacheFile().exists() || prefs.getLong("shown", 0) - prefs.getLong("loaded", 0) > LIFETIME;
    }

    public static void markShown(Context context) {
        prefs(context).edit().putLong("shown", System.currentTimeMillis()).commit();
    }

    /** Fetches the banner into the cache; false when the server can't be reached. */
    public static boolean download(Context context) {
        try {
            String banner = UrlUtils.fetch(context.getString(ResourceHelper.getStringId("QO_BANNER_URL"))
                    + UrlUtils.getUrlSuffix(context));
            File file = getCacheFile();
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(banner.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            prefs(context).edit().putLong("loaded", System.currentTimeMillis()).commit();
            return true;
        } catch (IOException e) {
            com.qo.logger.Log.error(e);
            return false;
        }
    }

    /**
     * Loads a new banner in the background, then shows it, or the cached one if the server failed;
     * with neither the banner stays hidden.
     */
    public static void loadFromServer(final Context context, final WebView webView) {
        new Thread(new Runnable() {
            public void run() {
                download(context);
                webView.post(new Runnable() {
                    public void run() {
                        if (getCacheFile().exists()) {
                            loadFromCache(webView);
                            markShown(context);
                        } else {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, "BannerLoader").start();
    }

    public static void loadFromCache(WebView webView) {
        webView.loadUrl(Uri.fromFile(getCacheFile()).toString());
    }
}
