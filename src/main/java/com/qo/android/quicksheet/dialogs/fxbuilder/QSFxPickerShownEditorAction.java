package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.KeyboardHelper;

/**
 * Action id 5 is EditorInfo.IME_ACTION_NEXT. The action is consumed only on that id, after the
 * soft keyboard is hidden.
 */
class QSFxPickerShownEditorAction implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        if(actionId == 5 && !((EditText)null).isShown()) {
            KeyboardHelper.hideSoftInput((View)null);
            handled = true;
        }

        return handled;
    }

}
