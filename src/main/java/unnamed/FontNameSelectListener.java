/*
 * Handles a pick in the spreadsheet font tab's name list. It writes the picked item as text on the
 * view's font name button and closes the dialog. Only then does it tell the action listener, when
 * one is set, that a font face was requested.
 */
package unnamed;

import android.content.DialogInterface;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** The font name picked from the list: shown on its button and applied. */
public class FontNameSelectListener implements DialogInterface.OnClickListener {

    private final QSFontFormatTabView.FontNameClickListener source;

    public FontNameSelectListener(QSFontFormatTabView.FontNameClickListener source) {
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        source.view.fontNameButton.setText(String.valueOf(source.items.get(which)));
        dialog.dismiss();
        if (source.view.actionListener != null) {
            source.view.actionListener.onFontFaceRequested();
        }
    }
}
