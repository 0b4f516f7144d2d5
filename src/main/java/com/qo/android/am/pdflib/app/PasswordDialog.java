/*
 * Asks for a document password in a modal dialog and hands the answer to the RenderView passed in.
 * Clicking OK, or pressing Enter or D-pad center in the text field, sends the typed text through
 * setPassword. The Cancel button and a back-key cancel both send null and finish the hosting
 * activity. show() also moves focus to the field and raises the soft keyboard shortly after the
 * dialog appears.
 */
package com.qo.android.am.pdflib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.qo.android.base.ResourceHelper;

public class PasswordDialog extends AlertDialog {
    /**
     * Password field from the inflated layout; its text is read when OK is clicked.
     */
    EditText et;

    protected PasswordDialog(Context context, RenderView rv) {
        super(context);

        Resources res = context.getResources();
        View layout = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("cer_password"), null);
        et = (EditText) layout.findViewById(ResourceHelper.getViewId("cer_password_edit"));
        setView(layout);

        setButton(BUTTON_POSITIVE, res.getString(ResourceHelper.getStringId("cer_misc_ok")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rv.setPassword(et.getText().toString());
                    }
                });

        setButton(BUTTON_NEGATIVE, res.getString(ResourceHelper.getStringId("cer_misc_cancel")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rv.setPassword(null);
                        // The context must be an Activity; any other Context fails this cast with
                        // a ClassCastException.
                        QUtils.finish((Activity) context);
                    }
                });

        et.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both keys submit by clicking the positive button in code, so the same OK
                // listener runs and the password is delivered from one place.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    QUtils.hideInputMethod(PasswordDialog.this.getContext(), et);

                    AlertDialog dlg = PasswordDialog.this;
                    dlg.getButton(BUTTON_POSITIVE).performClick();
                    return true;
                }

                return false;
            }
        });

        // Touching outside does not dismiss; the back key acts as Cancel.
        setCanceledOnTouchOutside(false);
        // Repeats the Cancel button's two steps, so a back-key cancel also clears the password and
        // ends the activity.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                rv.setPassword(null);
                QUtils.finish((Activity) context);
            }
        });

    }

    @Override
    public void show() {
        super.show();

        if (et != null) {
            // Deferred by 100 ms so that focus and the keyboard request run after show() has
            // returned and the dialog window is up.
            et.postDelayed(new Runnable() {
                public void run() {
                    et.requestFocus();
                    QUtils.showInputMethod(PasswordDialog.this.getContext(), et);
                }
            }, 100);
        }
    }
}
