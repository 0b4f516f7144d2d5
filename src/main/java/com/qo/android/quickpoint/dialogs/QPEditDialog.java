/*
 * Builds a dialog holding an EditText preset to the given text, with OK and Cancel buttons whose
 * listeners are static nested classes. Each listener keeps the holder and reads its dialog field
 * only at click time. OK passes the field's current text to the handler, closes the dialog, tells
 * the app and then tells the callback. Cancel only closes the dialog and tells the app.
 */
package com.qo.android.quickpoint.dialogs;

import android.app.Dialog;
import android.view.View;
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

    /**
     * The inherited dialog field is set first, because both listeners later dismiss it through the
     * holder; text may be any CharSequence and becomes the field's starting content.
     */
    public QPEditDialog(Quickpoint app, TextInputHandler handler, SlideDialogCallback callback, CharSequence text) {
        dialog = new Dialog(app);
        dialog.setTitle(ResourceHelper.getStringId("qp_edit_text"));
        input = new EditText(app);
        input.setText(text);
        Button ok = new Button(app);
        ok.setText(android.R.string.ok);
        // The listener gets the EditText itself rather than its text, so whatever the user has
        // typed by the time OK is tapped is what gets handed on.
        ok.setOnClickListener(new ConfirmClickListener(this, handler, input, app, callback));
        Button cancel = new Button(app);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new CancelClickListener(this, app));
        LinearLayout buttons = new LinearLayout(app);
        buttons.addView(ok);
        buttons.addView(cancel);
        LinearLayout content = new LinearLayout(app);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(input);
        content.addView(buttons);
        dialog.setContentView(content);
    }

    /**
     * The dialog is built once in the constructor, so calling this again shows the same field with
     * whatever text it last held.
     */
    public void show() {
        dialog.show();
    }

    public static class ConfirmClickListener
        implements View.OnClickListener
    {
        private DialogHolder dialogHolder;
        private SlideDialogCallback callback;
        private Quickpoint app;
        private EditText input;
        private TextInputHandler textHandler;

        public ConfirmClickListener(DialogHolder dialogHolder, TextInputHandler textHandler, EditText input, Quickpoint app, SlideDialogCallback callback)
        {
            this.dialogHolder = dialogHolder;
            this.textHandler = textHandler;
            this.input = input;
            this.app = app;
            this.callback = callback;
        }

        @Override
        public void onClick(View v)
        {
            // The handler gets the text before the dialog closes and before the app or callback is
            // told, so both of those see the edit already applied.
            textHandler.setText(input.getText());
            dialogHolder.dialog.dismiss();
            app.onDialogClosed(true);
            callback.onEditFinished();
        }
    }

    public static class CancelClickListener
        implements View.OnClickListener
    {
        private DialogHolder dialogHolder;
        private Quickpoint app;

        public CancelClickListener(DialogHolder dialogHolder, Quickpoint app)
        {
            this.dialogHolder = dialogHolder;
            this.app = app;
        }

        @Override
        public void onClick(View v)
        {
            // Passes true to the app just as OK does, but neither the handler nor the callback is
            // called, so the shape's text stays as it was.
            dialogHolder.dialog.dismiss();
            app.onDialogClosed(true);
        }
    }
}
