/*
 * For the keyboard's Next action (id 5), hides the soft keyboard and consumes the event. Any other
 * action returns false, so default handling runs.
 */
package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.view.KeyEvent;
import android.widget.TextView;

import unnamed.KeyboardHelper;

class QSFxPickerEditorAction implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if(actionId == 5) {
            KeyboardHelper.hideSoftInput(view);
            return true;
        } else {
            return false;
        }
    }

}
