/*
 * Handles a tap in the font tab's choice dialog by applying the chosen list entry to a clone of
 * the tab's font properties, handing that object to the tab's changeFont and then dismissing the
 * dialog. apply is the hook a subclass overrides to set a different property from the same string
 * list; here it sets the face.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import com.qo.android.quickword.ui.QWAbstractFontFormatTab;
import com.qo.android.quickword.ui.QWBaseFontFormatTab;

/**
 * The face picked in the font tab's list: it goes to the tab, and the list closes.
 */
public class BaseFontFaceChoiceListener implements DialogInterface.OnClickListener {

    private final QWAbstractFontFormatTab tab;
    private final List choices;

    public BaseFontFaceChoiceListener(QWBaseFontFormatTab.FontFaceClickListener click, List faces) {
        this(click.tab, faces);
    }

    protected BaseFontFaceChoiceListener(QWAbstractFontFormatTab tab, List choices) {
        this.tab = tab;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FontProperties after = tab.fontProperties.clone();
        // which is the tapped item's index into choices; the entry there must be a String, or the
        // cast throws ClassCastException.
        apply(after, (String) choices.get(which));
        tab.changeFont(after);
        dialog.dismiss();
    }

    protected void apply(FontProperties after, String choice) {
        after.setFontFace(choice);
    }
}
