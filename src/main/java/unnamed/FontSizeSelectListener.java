/*
 * Handles a pick in the spreadsheet font tab's size list. It writes the picked item as text on the
 * view's font size button and closes the dialog. Only then does it tell the action listener, when
 * one is set, that a size was requested.
 */
package unnamed;

import android.content.DialogInterface;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** The font size picked from the list: shown on its button and applied. */
public class FontSizeSelectListener implements DialogInterface.OnClickListener {

    private final QSFontFormatTabView.FontSizeClickListener source;

    public FontSizeSelectListener(QSFontFormatTabView.FontSizeClickListener source) {
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        source.view.fontSizeButton.setText(String.valueOf(source.items.get(which)));
        dialog.dismiss();
        if (source.view.actionListener != null) {
            source.view.actionListener.onFontSizeRequested();
        }
    }
}
