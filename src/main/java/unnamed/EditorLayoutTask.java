package unnamed;

import android.widget.AbsoluteLayout;

import com.qo.android.quicksheet.QSSheetGridControl;

/** Places the inline editor over its cell: its size and position under the headers. */
public class EditorLayoutTask implements Runnable {

    private final QSSheetGridControl sheet;
    private final int width;
    private final int height;
    private final int left;
    private final int top;

    public EditorLayoutTask(QSSheetGridControl sheet, boolean fill, int width, int height, int left, int top) {
        this.sheet = sheet;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
    }

    @Override
    public void run() {
        sheet.inlineControl.inlineLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
    }
}
