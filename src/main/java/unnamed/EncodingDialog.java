/*
 * Builds a single-choice dialog of the charsets in ENCODINGS, with the editor's current encoding
 * preselected. Picking one dismisses the dialog and reopens the text in that charset; cancelling
 * finishes the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;

import java.nio.charset.Charset;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickword.Quickword;

/**
 * Asks which encoding a text file is in; the file then opens in the one picked.
 */
public class EncodingDialog {

    public static final String[] ENCODINGS = {"UTF-8", "UTF-16", "windows-1252", "ISO-8859-1", "US-ASCII"};

    public final Dialog dialog;

    public EncodingDialog(android.app.Activity activity) {
        // The activity must be a Quickword, or this cast throws ClassCastException.
        Quickword editor = (Quickword) activity;
        String current = editor.getAdapter().encoding;
        // indexOf gives -1 when the current encoding is null or not listed, so no item starts
        // checked.
        int checked = java.util.Arrays.asList(ENCODINGS).indexOf(current);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceHelper.getStringId("qw_choose_encoding"))
                .setSingleChoiceItems(ENCODINGS, checked, (d, which) -> {
                    d.dismiss();
                    editor.openText(Charset.forName(ENCODINGS[which]));
                })
                .setOnCancelListener(d -> activity.finish())
                .create();
    }
}
