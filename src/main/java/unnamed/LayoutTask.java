package unnamed;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Lays the font tab out once its views are in place. */
public class LayoutTask implements Runnable {

    private final QSFontFormatTabView view;

    public LayoutTask(QSFontFormatTabView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
