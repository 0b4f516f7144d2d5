package unnamed;

import com.qo.android.quickword.PageControl;

/**
 * The page view's layout that fits the text to the screen: lines wrap at the view's width, and a
 * table keeps its own width and scrolls sideways on its own.
 */
public class TableLayout extends DocumentLayout {

    public TableLayout(PageControl view) {
        super(view);
    }

    @Override
    protected float wrapWidth(WordDocument document) {
        return Math.max(view.getWidth(), 100 * density);
    }

    @Override
    protected boolean tablesScroll() {
        return true;
    }

    /** Scrolls the table by the finger's movement, within the table's width. */
    public void scrollTable(int index, float delta) {
        TableBox box = findTable(index);
        if (box != null) {
            box.scrollX = Math.max(0, Math.min(box.maxScrollX, box.scrollX - delta));
        }
    }

    public TableBox findTable(int index) {
        for (TableBox box : tables) {
            if (box.index == index) {
                return box;
            }
        }
        return null;
    }
}
