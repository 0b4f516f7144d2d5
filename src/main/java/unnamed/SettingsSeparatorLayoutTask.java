package unnamed;

import android.view.View;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Makes the separator right of the font settings as tall as the tab. */
public class SettingsSeparatorLayoutTask implements Runnable {

    private final QSFontFormatTabView view;
    private final View separator;

    public SettingsSeparatorLayoutTask(QSFontFormatTabView view, View separator) {
        this.view = view;
        this.separator = separator;
    }

    @Override
    public void run() {
        separator.setMinimumHeight(view.getHeight());
    }
}
