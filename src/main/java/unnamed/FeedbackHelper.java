/*
 * Drives a one-time feedback prompt from launch and close counters kept in shared preferences. The
 * constructor first counts the launch with trackAppLaunch and then calls
 * showFeedbackDialogIfNeeded. That method counts the matching close and, once closed_files_count
 * reaches five while the last document closed cleanly and the network is up, builds a four-row
 * single-choice dialog. FeedbackChoiceListener records the tapped row in selectedOption, and
 * FeedbackClickListener and FeedbackKeyListener act on it. The "feedback_dialog_shown" flag stops
 * all further counting until an app update clears it.
 */
package unnamed;

import com.qo.android.base.ResourceHelper;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FeedbackHelper {
    /**
     * Application context kept by the constructor. trackAppLaunch and showFeedbackDialogIfNeeded
     * fall back to it when passed null, so it must have been set by an earlier constructor call.
     */
    private static Context appContext = null;
    final static String logTag = FeedbackHelper.class.getSimpleName();
    /**
     * Dialog last built by showFeedbackDialogIfNeeded. FeedbackKeyListener dismisses it through
     * this field.
     */
    static AlertDialog feedbackDialog;
    /**
     * Row chosen in the dialog, written by FeedbackChoiceListener and read by
     * FeedbackClickListener.
     */
    static int selectedOption;

    /**
     * Kept by the file manager at its start: counts the launch and shows the dialog when its time
     * has come.
     */
    public FeedbackHelper(Context context) {
        appContext = context.getApplicationContext();
        // Order matters here. trackAppLaunch puts opened one ahead of closed, and
        // showFeedbackDialogIfNeeded counts a close only when the counters differ.
        trackAppLaunch(context);
        showFeedbackDialogIfNeeded(context);
    }

    /**
     * Gets time of the last update to the apk package.
     * 
     * @param context
     *            application context.
     * @return time of the update
     */
    private static long getLastUpdateTime(Context context) {
        // The value -1 marks an unknown time. trackAppLaunch then skips update detection, because
        // it only acts on positive values.
        long updateTime = -1;
        try {
            // Above Froyo the package manager reports the last update time directly. Older systems
            // use the modification time of classes.dex inside the installed package file instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                updateTime = info.lastUpdateTime;
            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                ZipFile zf = new ZipFile(appInfo.sourceDir);
                try {
                    ZipEntry ze = zf.getEntry("classes.dex");
                    updateTime = ze.getTime();
                } finally {
                    // Closing in finally releases the zip file even when reading the entry throws.
                    zf.close();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            updateTime = -1;
        } catch (IOException e) {
            updateTime = -1;
        }
        return updateTime;
    }

    /**
     * Tracks the application launch and files open counters.
     * 
     * @param context
     *            application context
     */
    public static void trackAppLaunch(Context context) {
        if (context == null) {
            context = appContext;
        }

        long lastUpdate = getLastUpdateTime(context);
        boolean appWasUpdated = false;
        if (lastUpdate > 0) {
            SharedPreferences prefs = Prefs.getSharedPreferences(context, "MXPreferences");
            long prevTime = prefs.getLong("last_update_time", 0);
            // A stored 0 means no time has been recorded yet, so the first run only saves the time
            // and is not treated as an update.
            if (prevTime == 0) {
                Prefs.putLong(context, "last_update_time", lastUpdate);
            } else if (prevTime != lastUpdate) {
                appWasUpdated = true;
                Prefs.putLong(context, "last_update_time", lastUpdate);
            }
        }
        if (appWasUpdated) {
            // The shown flag is cleared before resetFileCounters runs, because that method does
            // nothing while the flag is set.
            Prefs.putBoolean(context, "feedback_dialog_shown", false);
            FeedbackHelper.resetFileCounters(context);
        }

        boolean feedbackDialogShown = Prefs.getBoolean(context, "feedback_dialog_shown");
        if (!feedbackDialogShown) {
            int openFiles = Prefs.getInt(context, "opened_files_count");
            int closedFiles = Prefs.getInt(context, "closed_files_count");
            // Counters that differ mean the last launch was not matched by a counted close, for
            // example after an unclean close, so the count restarts. Example: opened 3 and closed
            // 2 become opened 1 and closed 0, while opened 3 and closed 3 become opened 4.
            if (openFiles != closedFiles) {
                closedFiles = 0;
                Prefs.putInt(context, "closed_files_count", closedFiles);
                openFiles = 0;
            }
            openFiles++;
            Prefs.putInt(context, "opened_files_count", openFiles);
        }
    }

    /**
     * Marks whether the document was closed cleanly.
     * 
     * @param context
     *            application context
     * @param cleanClosed
     *            boolean
     */
    public static void setDocumentCleanlyClosed(Context context, boolean cleanClosed) {
        Prefs.putBoolean(context, "document_cleanly_closed", cleanClosed);
    }

    /**
     * url validation
     * 
     * @param url
     *            url to check for validity
     * @return url is valid or not
     */
    public static boolean isValidUrl(String url) {
        return UrlUtils.isValid(url);
    }

    /**
     * When opened is ahead of closed, this decrements opened so the two are level again and the
     * next launch keeps counting. A mismatch with opened at zero or less resets both counters
     * instead. Equal counters are left unchanged.
     */
    public static void onFileClosed(Context context) {
        int openFiles = Prefs.getInt(context, "opened_files_count");
        int closedFiles = Prefs.getInt(context, "closed_files_count");
        if (openFiles != closedFiles) {
            if (openFiles <= 0) {
                FeedbackHelper.resetFileCounters(context);
            } else {
                openFiles--;
                Prefs.putInt(context, "opened_files_count", openFiles);
            }
        }
    }

    /**
     * Checks the application counters and displays the feedback dialog if the conditions are met.
     * 
     * @param context
     *            current activity
     */
    public static void showFeedbackDialogIfNeeded(Context context) {
        if (context == null) {
            context = appContext;
        }
        // No dialog is shown if the last document was not marked as cleanly closed, or once the
        // dialog has been handled for good.
        boolean prevFileClosedCleanly = Prefs.getBoolean(context, "document_cleanly_closed");
        if (!prevFileClosedCleanly || Prefs.getBoolean(context, "feedback_dialog_shown")) {
            return;
        }

        int openFiles = Prefs.getInt(context, "opened_files_count");
        int closedFiles = Prefs.getInt(context, "closed_files_count");
        // Only a launch just counted by trackAppLaunch, with opened ahead of closed, counts a
        // close here. Equal counters mean there is nothing to do.
        if (openFiles != closedFiles) {
            closedFiles++;
            Prefs.putInt(context, "closed_files_count", closedFiles);

            // Example: with opened 5 and closed 4, closed becomes 5 and the dialog may show, while
            // a count that only reaches 4 returns. The saved counters stay level, so a launch
            // without network is retried on the next launch.
            if (closedFiles < 5) {
                return;
            }

            if (UpdateUtils.isConnected(context) == false) {
                return;
            }

            int color = Color.GRAY;
            ForegroundColorSpan span = new ForegroundColorSpan(color);

            String feedbackTextTitle = context.getResources().getString(ResourceHelper.getStringId("feedback_positive"));
            String feedbackTextComment = context.getResources().getString(ResourceHelper.getStringId("feedback_positive_comment"));

            int plusOne = 1;
            // Each row is a title, a newline and a comment, and the gray span covers only the
            // comment, which starts one past the title because of the newline. Example: a title of
            // length 3 and a comment of length 2 give a span from 4 to 6, the end of the text.
            int comment_start = feedbackTextTitle.length() + plusOne;
            int comment_end = feedbackTextTitle.length() + feedbackTextComment.length() + plusOne;
            String feedbackTextComplaintTitle = context.getResources().getString(ResourceHelper.getStringId("feedback_negative"));
            String
                feedbackTextComplaintComment = context.getResources().getString(ResourceHelper.getStringId("feedback_negative_comment"));

            int comment_start1 = feedbackTextComplaintTitle.length() + plusOne;
            int comment_end1 = feedbackTextComplaintTitle.length() + feedbackTextComplaintComment.length() + plusOne;

            Spannable spanfeedbackTextTitle = new SpannableString(feedbackTextTitle + "\n" + feedbackTextComment);
            Spannable spanfeedbackTextTitle1 = new SpannableString(feedbackTextComplaintTitle + "\n" + feedbackTextComplaintComment);

            spanfeedbackTextTitle.setSpan(span, comment_start, comment_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanfeedbackTextTitle1.setSpan(span, comment_start1, comment_end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            CharSequence[] items = {
                spanfeedbackTextTitle,
                spanfeedbackTextTitle1,
                context.getResources().getString(ResourceHelper.getStringId("feedback_later")),
                context.getResources().getString(ResourceHelper.getStringId("feedback_never")) };
            // This matches the row checked by setSingleChoiceItems, so pressing OK without tapping
            // a row acts as row 0.
            selectedOption = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Set the dialog title
            String feedbackTitle = context.getResources().getString(ResourceHelper.getStringId("feedback_title"));
            builder.setTitle(feedbackTitle);

            Drawable dr = context.getResources().getDrawable(ResourceHelper.getDrawableId("cer_ic_dialog_menu_generic"));
            builder.setIcon(dr);

            builder.setSingleChoiceItems(items, 0, new FeedbackChoiceListener());

            String ok = context.getResources().getString(ResourceHelper.getStringId("cer_misc_ok"));
            builder.setPositiveButton(ok, new FeedbackClickListener(context));

            // The dialog is stored in the static field so that FeedbackKeyListener can dismiss it.
            feedbackDialog = builder.create();
            feedbackDialog.setOnKeyListener(new FeedbackKeyListener(context));
            feedbackDialog.show();
        }
    }

    /**
     * Sets both counters to zero. Once the dialog is marked shown, the counters are left as they
     * are.
     */
    public static void resetFileCounters(Context context) {
        boolean feedbackDialogShown = Prefs.getBoolean(context, "feedback_dialog_shown");
        if (!feedbackDialogShown) {
            int openFiles = Prefs.getInt(context, "opened_files_count");
            int closedFiles = Prefs.getInt(context, "closed_files_count");

            closedFiles = 0;
            openFiles = 0;
            Prefs.putInt(context, "closed_files_count", closedFiles);
            Prefs.putInt(context, "opened_files_count", openFiles);
        }
    }
}
