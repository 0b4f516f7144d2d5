package com.qo.android.quickpoint.dialogs;

import android.view.View;

import com.qo.android.quickpoint.Quickpoint;

import unnamed.DialogHolder;

public class QPEditDialog$3
    implements View.OnClickListener
{
    private DialogHolder dialogHolder;
    private Quickpoint app;

    public QPEditDialog$3(DialogHolder dialogHolder2, Quickpoint app2)
    {
        this.dialogHolder = dialogHolder2;
        this.app = app2;
    }

    @Override
    public void onClick(View v)
    {
        // Drops the input without applying it, yet reports true to onDialogClosed just as the
        // confirm button does.
        dialogHolder.dialog.dismiss();
        app.onDialogClosed(true);
    }
}
