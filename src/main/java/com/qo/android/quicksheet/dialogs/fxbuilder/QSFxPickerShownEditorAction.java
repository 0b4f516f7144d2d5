package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.KeyboardHelper;

/**
 * Action id 5 is EditorInfo.IME_ACTION_NEXT. When the next field is not shown, the soft keyboard
 * is hidden and the action consumed; otherwise Next moves on as usual.
 */
class QSFxPickerShownEditorAction implements TextView.OnEditorActionListener {
    /** The field Next would move to (its reference was lost: it is passed in now). */
    private final EditText nextField;

    QSFxPickerShownEditorAction(EditText nextField) {
        this.nextField = nextField;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        if(actionId == 5 && !nextField.isShown()) {
            KeyboardHelper.hideSoftInput(view);
            handled = true;
        }

        return handled;
    }

}
