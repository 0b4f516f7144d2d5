package unnamed;

import android.graphics.Color;

import com.qo.android.quicksheet.dragtoolbox.control.QSFontFormatTabView;

/** Shows a picked fill colour on the font tab's highlight button. */
public class HighlightColorTask implements Runnable {

    private final QSFontFormatTabView view;
    private final int color;

    public HighlightColorTask(QSFontFormatTabView view, int red, int green, int blue) {
        this.view = view;
        this.color = Color.rgb(red, green, blue);
    }

    @Override
    public void run() {
        view.highlightButton.setColor(color);
    }
}
