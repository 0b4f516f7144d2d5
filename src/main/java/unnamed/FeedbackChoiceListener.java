/*
 * Records the tapped dialog row in FeedbackHelper.selectedOption, where FeedbackClickListener
 * reads it when OK is pressed.
 */
package unnamed;

import android.content.DialogInterface;

final class FeedbackChoiceListener implements DialogInterface.OnClickListener {
    
    public final void onClick(DialogInterface dialog, int which) {
        
        FeedbackHelper.selectedOption = which;
        
    }

}
