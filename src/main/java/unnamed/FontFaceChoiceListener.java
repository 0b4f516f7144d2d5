/*
 * Handles a pick in the font face dialog. It shows the face at the picked index on the tab and
 * records it in the tab's current settings. It then sends the style listener a new settings object
 * with only the face set, and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.qo.android.quickpoint.smtoolbox.FontFaceClickListener;

/**
 * Applies the font face chosen in the face list.
 */
public class FontFaceChoiceListener implements DialogInterface.OnClickListener {
    private final FontFaceClickListener owner;
    private final String[] faces;

    public FontFaceChoiceListener(FontFaceClickListener owner, String[] faces) {
        this.owner = owner;
        this.faces = faces;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FontFormatTab tab = owner.tab;
        // The dialog's item position indexes faces directly, so faces must list the items in the
        // order the dialog shows them.
        tab.fontFaceText.setText(faces[which]);
        tab.settings.face = faces[which];
        FontStyleSettings changed = FontFormatTab.newStyleSettings();
        changed.face = faces[which];
        tab.styleListener.apply(changed);
        dialog.dismiss();
    }
}
