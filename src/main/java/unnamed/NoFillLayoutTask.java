package unnamed;

import android.view.View;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Shows the no-fill part only while the fill colour button shows. */
public class NoFillLayoutTask implements Runnable {

    private final QSFontFormatTabView view;
    private final View layout;

    public NoFillLayoutTask(QSFontFormatTabView view, View layout) {
        this.view = view;
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.setVisibility(view.highlightButton.getVisibility());
    }
}
