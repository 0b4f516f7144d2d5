package unnamed;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Lays the font tab out and draws it again after its content changed. */
public class UpdateLayoutTask implements Runnable {

    private final QSFontFormatTabView view;

    public UpdateLayoutTask(QSFontFormatTabView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
        view.invalidate();
    }
}
