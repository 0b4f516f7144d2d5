package unnamed;

import android.view.View;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Shows the line above the no-fill button only while the fill colour button shows. */
public class NoFillSeparatorLayoutTask implements Runnable {

    private final QSFontFormatTabView view;
    private final View separator;

    public NoFillSeparatorLayoutTask(QSFontFormatTabView view, View separator) {
        this.view = view;
        this.separator = separator;
    }

    @Override
    public void run() {
        separator.setVisibility(view.highlightButton.getVisibility());
    }
}
