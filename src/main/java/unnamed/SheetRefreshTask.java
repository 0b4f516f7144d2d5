package unnamed;

import com.qo.android.quicksheet.QSInlineControl;

/** After the sheet's data changed, binds the inline editor to the active cell again. */
public class SheetRefreshTask implements Runnable {

    private final QSInlineControl inline;

    public SheetRefreshTask(QSInlineControl inline) {
        this.inline = inline;
    }

    @Override
    public void run() {
        inline.inlineEditor.setCell(inline.getCell());
    }
}
