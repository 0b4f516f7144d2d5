package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quicksheet.Quicksheet;

/**
 * A small dialog of the sheet editor with a label, a one-line field and OK and Cancel; the go-to
 * and rename popups wire its buttons.
 */
class InputPopup {

    final Quicksheet quicksheet;
    final Dialog dialog;
    final EditText input;
    final Button ok;
    final Button cancel;

    InputPopup(Quicksheet quicksheet, String title, String label, String text) {
        this.quicksheet = quicksheet;
        dialog = new Dialog(quicksheet);
        dialog.setTitle(title);
        dialog.setContentView(ResourceHelper.getLayoutId("qs_input_dialog"));
        ((TextView) dialog.findViewById(ResourceHelper.getViewId("qs_dialog_label"))).setText(label);
        input = (EditText) dialog.findViewById(ResourceHelper.getViewId("qs_dialog_input"));
        input.setText(text);
        input.selectAll();
        ok = (Button) dialog.findViewById(ResourceHelper.getViewId("qs_dialog_ok"));
        cancel = (Button) dialog.findViewById(ResourceHelper.getViewId("qs_dialog_cancel"));
        // Done on the keyboard is OK
        input.setOnEditorActionListener((v, action, event) -> ok.performClick());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    void wire(View.OnClickListener onOk, View.OnClickListener onCancel) {
        ok.setOnClickListener(onOk);
        cancel.setOnClickListener(onCancel);
    }

    /** Shows the dialog, as the editor's popup. */
    public void show() {
        quicksheet.getDialog().setDialog(dialog);
        dialog.show();
        input.requestFocus();
    }

    static String text(Quicksheet quicksheet, String name) {
        return quicksheet.getString(ResourceHelper.getStringId(name));
    }
}
