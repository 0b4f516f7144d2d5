package unnamed;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Toggles the font tab's italic button (its keyboard shortcut). */
public class ItalicRunnable implements Runnable {

    private final QSFontFormatTabView view;

    public ItalicRunnable(QSFontFormatTabView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.italicButton.toggle();
    }
}
