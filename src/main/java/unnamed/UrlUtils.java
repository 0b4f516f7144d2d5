package unnamed;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's server addresses: the query that follows them, their check, and a plain GET.
 */
public class UrlUtils {

    private static final int TIMEOUT = 10000;

    public static String getUrlSuffix(Context context) {
        return "?" + DeviceInfo.getDeviceInfo(context);
    }

    public static boolean isValid(String url) {
        return url != null && URLUtil.isNetworkUrl(url) && URLUtil.isValidUrl(url);
    }

    /** The body of the answer to a GET; an error status is an IOException. */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            FileUtils.copy(in, body);
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
