/*
 * Hosts the function picker's content in an Android Dialog titled from a string resource, whose
 * cancel (back key or a tap outside) goes to the given dismiss listener. setContent, show, dismiss
 * and isShowing all act on that one dialog.
 */
package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.qo.android.quicksheet.Quicksheet;

import unnamed.BuilderDismissListener;
import unnamed.FxBuilderContainer;

/** The function picker in a dialog, on phones. */
class QSBuilderDialog extends FxBuilderContainer {

    private final Dialog dialog;

    QSBuilderDialog(Quicksheet quicksheet, View content, BuilderDismissListener dismissListener) {
        super(quicksheet);
        dialog = new Dialog(quicksheet);
        dialog.setTitle(com.qo.android.base.ResourceHelper.getStringId("qs_fx_builder_title"));
        dialog.setOnCancelListener(dismissListener);
    }

    @Override
    public void setContent(View content) {
        // A view can have only one parent, and setContentView throws if the content is still
        // attached elsewhere, so it is detached from any earlier parent first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
    }

    @Override
    public void show() {
        // A second show on a visible dialog is skipped.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }
}
