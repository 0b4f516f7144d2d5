package unnamed;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Draws the fill colour button again once its colour was cleared. */
public class ResetHighlightTask implements Runnable {

    private final QSFontFormatTabView view;

    public ResetHighlightTask(QSFontFormatTabView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.highlightButton.invalidate();
    }
}
