package com.qo.android.quickpoint.dialogs;

import android.view.View;
import android.widget.EditText;

import com.qo.android.quickpoint.Quickpoint;

import unnamed.DialogHolder;
import unnamed.SlideDialogCallback;
import unnamed.TextInputHandler;

public class QPEditDialog$2
    implements View.OnClickListener
{
    private DialogHolder dialogHolder;
    private SlideDialogCallback callback;
    private Quickpoint app;
    private EditText input;
    private TextInputHandler textHandler;

    public QPEditDialog$2(DialogHolder dialogHolder2, TextInputHandler textHandler2, EditText input2, Quickpoint app2, SlideDialogCallback callback2)
    {
        this.dialogHolder = dialogHolder2;
        this.textHandler = textHandler2;
        this.input = input2;
        this.app = app2;
        this.callback = callback2;
    }

    @Override
    public void onClick(View v)
    {
        // The text goes to the handler before the callback runs, so onEditFinished sees the edited
        // text.
        textHandler.setText(input.getText());
        dialogHolder.dialog.dismiss();
        // Passes true to onDialogClosed before the callback is told the edit finished.
        app.onDialogClosed(true);
        callback.onEditFinished();
    }
}
