/*
 * Reads and writes single settings in the private preferences file FILE. Each getter falls back to
 * false or 0 when the key is absent, and each putter commits synchronously, blocking until the
 * write is done.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings kept in the preferences file "MXPreferences".
 */
public final class Prefs {

    private static final String FILE = "MXPreferences";

    /**
     * Opens any named preferences file in private mode; the helpers below use it only with FILE.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        return getSharedPreferences(context, FILE);
    }

    /**
     * A missing key reads as false, so an unset flag and one stored as false look alike.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * commit returns whether the write succeeded, and that result is dropped here.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
