package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Kinds of document Uri, and the context the menu's Uri checks work through.
 */
public class UriHelper
{
    private static Context context;

    public static boolean isContentUri(Uri uri)
    {
        return uri != null && "content".equals(uri.getScheme());
    }

    public static boolean isRemoteUri(Uri uri)
    {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme);
    }

    /**
     * Keeps the application context for the checks that need one.
     */
    public static void prepareContext(Context ctx)
    {
        context = ctx.getApplicationContext();
    }

    static Context getContext()
    {
        return context;
    }

    /**
     * The Uri another app is given to read the document: a content Uri is shared as it is, and
     * other Uris are not shared.
     */
    public static Uri getShareUri(Context ctx, Uri uri)
    {
        return isContentUri(uri) ? uri : null;
    }
}
