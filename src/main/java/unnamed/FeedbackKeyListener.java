/*
 * Treats the back key on the feedback dialog like row 2 in FeedbackClickListener. It sends action
 * 2, restarts the counters and dismisses the dialog held in FeedbackHelper.feedbackDialog.
 */
package unnamed;

import com.qo.android.base.ResourceHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class FeedbackKeyListener implements DialogInterface.OnKeyListener {
    
    private Context context;
    
    FeedbackKeyListener(Context aContext) {
        context = aContext;
    }

    
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true consumes the back key. Every other key returns false and keeps its normal
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            String feedbackRemindLaterAction = context.getString(ResourceHelper.getStringId("QO_FEEDBACK_URL"))
                + DeviceInfo.getDeviceInfo(context) + "&action=";
            (new SendFeedbackTask()).execute(new String[] { feedbackRemindLaterAction, "" + 2 });
            
            FeedbackHelper.resetFileCounters(context);
            FeedbackHelper.feedbackDialog.dismiss();
            result = true;
        }
        return result;
    }

}
