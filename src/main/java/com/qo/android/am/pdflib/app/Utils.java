package com.qo.android.am.pdflib.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.qo.android.base.ResourceHelper;

/**
 * Small helpers of the PDF viewer: text replacement, file names, alerts and sizes.
 */
public class Utils
{
    /**
     * Every occurrence of from, taken literally, replaced by to.
     */
    public static String replace(String s, String from, String to)
    {
        return s == null ? null : s.replace(from, to);
    }

    /**
     * The string resource named stringResName with token replaced by value.
     */
    public static String replace(Context ctx, String stringResName, String token, String value)
    {
        return replace(ctx.getString(ResourceHelper.getStringId(stringResName)), token, value);
    }

    /**
     * The name with the chars that no file system takes replaced by '_'.
     */
    public static String sanitizeFilename(String name)
    {
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    public static void showAlertDlg(Context ctx, int strResId, boolean finish)
    {
        showAlertDlg(ctx, ctx.getString(strResId), finish);
    }

    /**
     * An alert with the message and an OK button; with finish set, OK closes the activity.
     */
    public static void showAlertDlg(final Context ctx, String msg, final boolean finish)
    {
        new AlertDialog.Builder(ctx).setTitle(ResourceHelper.getStringId("cer_app_name")).setMessage(msg)
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), (dialog, which) -> {
                    if (finish && ctx instanceof android.app.Activity)
                        ((android.app.Activity) ctx).finish();
                }).show();
    }

    /**
     * Density-independent pixels in pixels of the screen.
     */
    public static int calcScaledPixelSize(Context ctx, int dp)
    {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAppVersionName(Context ctx)
    {
        try
        {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }
}
