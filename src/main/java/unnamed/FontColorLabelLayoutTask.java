/*
 * Runs later to set the label's width to the tab view's font colour button width at that moment,
 * so the label spans the same width as the button.
 */
package unnamed;

import android.widget.TextView;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Lines the font colour label up with its button. */
public class FontColorLabelLayoutTask implements Runnable {

    private final QSFontFormatTabView view;
    private final TextView label;

    public FontColorLabelLayoutTask(QSFontFormatTabView view, TextView label) {
        this.view = view;
        this.label = label;
    }

    @Override
    public void run() {
        label.setWidth(view.fontColorButton.getWidth());
    }
}
