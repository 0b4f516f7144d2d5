package com.qo.android.quickpoint.dialogs;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickpoint.Quickpoint;

import unnamed.DialogHolder;
import unnamed.SlideDialogCallback;
import unnamed.TextInputHandler;

/**
 * The dialog that edits the text of a shape: OK hands the text to the handler, Cancel drops it.
 */
public class QPEditDialog extends DialogHolder {

    public final EditText input;

    public QPEditDialog(Quickpoint app, TextInputHandler handler, SlideDialogCallback callback, CharSequence text) {
        dialog = new Dialog(app);
        dialog.setTitle(ResourceHelper.getStringId("qp_edit_text"));
        input = new EditText(app);
        input.setText(text);
        Button ok = new Button(app);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new QPEditDialog$2(this, handler, input, app, callback));
        Button cancel = new Button(app);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new QPEditDialog$3(this, app));
        LinearLayout buttons = new LinearLayout(app);
        buttons.addView(ok);
        buttons.addView(cancel);
        LinearLayout content = new LinearLayout(app);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(input);
        content.addView(buttons);
        dialog.setContentView(content);
    }

    public void show() {
        dialog.show();
    }
}
