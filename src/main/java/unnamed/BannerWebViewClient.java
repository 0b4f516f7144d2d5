package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link in the banner opens in the browser; a banner that fails to load gives way to the
 * fallback.
 */
public class BannerWebViewClient extends WebViewClient {

    private final BannerController controller;
    private final WebView webView;

    public BannerWebViewClient(BannerController controller, WebView webView) {
        this.controller = controller;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        controller.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        controller.loadFallback(webView);
    }
}
