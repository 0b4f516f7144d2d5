package unnamed;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Marks the fill colour button as the picker's target, or not. */
public class HighlightSelectionTask implements Runnable {

    private final QSFontFormatTabView view;
    private final boolean selected;

    public HighlightSelectionTask(QSFontFormatTabView view, boolean selected) {
        this.view = view;
        this.selected = selected;
    }

    @Override
    public void run() {
        view.highlightButton.setSelected(selected);
    }
}
