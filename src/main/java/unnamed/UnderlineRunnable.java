package unnamed;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Toggles the font tab's underline button (its keyboard shortcut). */
public class UnderlineRunnable implements Runnable {

    private final QSFontFormatTabView view;

    public UnderlineRunnable(QSFontFormatTabView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.underlineButton.toggle();
    }
}
