/*
 * Handles the OK button of the feedback dialog by acting on the row stored in
 * FeedbackHelper.selectedOption. Every choice sends a request to the feedback URL resource with
 * device details and the row number appended after "&action=", then dismisses the dialog. Rows 0
 * and 1 also mark the dialog as shown and open a rating page or a help page. Row 2 restarts the
 * counters so the dialog can come back, and row 3 only marks it shown.
 */
package unnamed;

import com.qo.android.base.ResourceHelper;
import com.qo.logger.Log;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.net.URISyntaxException;

final class FeedbackClickListener implements DialogInterface.OnClickListener {
    
    private Context context;

    FeedbackClickListener(Context aContext) {
        context = aContext;
    }

    
    public final void onClick(DialogInterface dialog, int which) {
        // The row comes from the static field set by FeedbackChoiceListener, not from which,
        // because which here identifies the button that was pressed.
        switch (FeedbackHelper.selectedOption) {
            case 0:
                Prefs.putBoolean(context, "feedback_dialog_shown", true);
                // The URL ends with an empty action parameter. SendFeedbackTask appends the second
                // array entry, here 0, to complete it.
                String feedbackPositiveAction = context.getString(ResourceHelper.getStringId("QO_FEEDBACK_URL"))
                    + DeviceInfo.getDeviceInfo(context) + "&action=";
                (new SendFeedbackTask()).execute(new String[] { feedbackPositiveAction, "" + 0 });
                String loveAppUrl = context.getString(ResourceHelper.getStringId("love_it_url")) + context.getPackageName();

                try {
                    // A string that cannot be parsed is logged and skipped, and the dialog is
                    // still dismissed below.
                    Intent intent = Intent.getIntent(loveAppUrl);
                    context.startActivity(intent);
                } catch (URISyntaxException e) {
                    Log.error(e);
                }
                dialog.dismiss();
                break;
            case 1:
                Prefs.putBoolean(context, "feedback_dialog_shown", true);
                
                String feedbackNegativeAction = context.getString(ResourceHelper.getStringId("QO_FEEDBACK_URL"))
                    + DeviceInfo.getDeviceInfo(context) + "&action=";
                (new SendFeedbackTask()).execute(new String[] { feedbackNegativeAction, "" + 1 });
                String needHelpUrl = context.getString(ResourceHelper.getStringId("need_help_url"));

                try {
                    Intent intent = Intent.getIntent(needHelpUrl);
                    context.startActivity(intent);
                } catch (URISyntaxException e) {
                    Log.error(e);
                }
                dialog.dismiss();
                break;
            case 2:
                String feedbackRemindLaterAction = context.getString(ResourceHelper.getStringId("QO_FEEDBACK_URL"))
                    + DeviceInfo.getDeviceInfo(context) + "&action=";
                (new SendFeedbackTask()).execute(new String[] { feedbackRemindLaterAction, "" + 2 });
                
                // Row 2 leaves the shown flag unset. Resetting the counters means the launch count
                // must build up to five again before the dialog returns.
                FeedbackHelper.resetFileCounters(context);
                dialog.dismiss();
                break;
            case 3:
                String feedbackNeverAgainAction = context.getString(ResourceHelper.getStringId("QO_FEEDBACK_URL"))
                    + DeviceInfo.getDeviceInfo(context) + "&action=";
                (new SendFeedbackTask()).execute(new String[] { feedbackNeverAgainAction, "" + 3 });
                
                Prefs.putBoolean(context, "feedback_dialog_shown", true);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
