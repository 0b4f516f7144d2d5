package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.qo.android.am.pdflib.app.Utils;

import java.util.Locale;

/**
 * What the app tells the registration site about itself.
 */
public class RegistrationInfo
{
    /**
     * A query string with the app version, language and device model.
     */
    public static String getUrlSuffix(Context context)
    {
        return "?appver=" + Uri.encode(Utils.getAppVersionName(context)) + "&lang="
                + Uri.encode(Locale.getDefault().getLanguage()) + "&devname=" + Uri.encode(Build.MODEL);
    }
}
