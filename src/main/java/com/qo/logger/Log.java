package com.qo.logger;

/**
 * The app's log: errors and verbose test points go to the platform log under one tag.
 */
public class Log {

    private static final String TAG = "QO";

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void error(Throwable t) {
        android.util.Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void error(String message, Throwable t) {
        android.util.Log.e(TAG, message, t);
    }

    public static void verbose(String message) {
        android.util.Log.v(TAG, message);
    }
}
