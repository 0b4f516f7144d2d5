/*
 * Sets the label's width to the fill colour button's width at the moment the task runs, not when
 * it is built.
 */
package unnamed;

import android.widget.TextView;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Lines the fill colour label up with its button. */
public class HighlightLabelLayoutTask implements Runnable {

    private final QSFontFormatTabView view;
    private final TextView label;

    public HighlightLabelLayoutTask(QSFontFormatTabView view, TextView label) {
        this.view = view;
        this.label = label;
    }

    @Override
    public void run() {
        // getWidth is 0 until the button has been laid out, so running this earlier gives the
        // label a width of 0.
        label.setWidth(view.highlightButton.getWidth());
    }
}
