package unnamed;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Toggles the font tab's bold button (its keyboard shortcut). */
public class BoldRunnable implements Runnable {

    private final QSFontFormatTabView view;

    public BoldRunnable(QSFontFormatTabView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.boldButton.toggle();
    }
}
