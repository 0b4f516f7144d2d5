/*
 * Builds one query string naming the app's package, version name and code, the device model, SDK
 * level and default language; only the package, version and model go through Uri.encode.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * The device's details as URL query parameters, for the servers the app talks to.
 */
public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        String version = "";
        int code = 0;
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, and the string is still returned with an empty
            // version and a code of 0.
            com.qo.logger.Log.error(e);
        }
        return "package=" + Uri.encode(context.getPackageName()) + "&version=" + Uri.encode(version)
                + "&code=" + code + "&model=" + Uri.encode(Build.MODEL) + "&sdk=" + Build.VERSION.SDK_INT
                + "&lang=" + Locale.getDefault().getLanguage();
    }
}
