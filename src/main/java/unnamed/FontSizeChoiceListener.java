/*
 * Handles a pick in the font size dialog. It takes the size text at the picked index of the tab's
 * fontSizes, shows it, and parses it into the tab's settings. It then sends the style listener a
 * settings object holding only that size, and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.qo.android.quickpoint.smtoolbox.FontSizeClickListener;

/**
 * Applies the font size chosen in the size list.
 */
public class FontSizeChoiceListener implements DialogInterface.OnClickListener {
    private final FontSizeClickListener owner;

    public FontSizeChoiceListener(FontSizeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FontFormatTab tab = owner.tab;
        String size = tab.fontSizes[which];
        tab.fontSizeText.setText(size);
        // Double.valueOf throws NumberFormatException if the list holds a non-numeric entry.
        tab.settings.size = Double.valueOf(size);
        FontStyleSettings changed = FontFormatTab.newStyleSettings();
        changed.size = tab.settings.size;
        tab.styleListener.apply(changed);
        dialog.dismiss();
    }
}
