package unnamed;

import com.qo.android.quicksheet.search.QSSearchBar;

/** A search bar's search, on the search thread: the next (or previous) cell holding the text. */
public class SearchTask implements Runnable {

    private final QSSearchBar bar;
    private final boolean next;
    private final String text;

    public SearchTask(QSSearchBar bar, boolean next, String text) {
        this.bar = bar;
        this.next = next;
        this.text = text;
    }

    @Override
    public void run() {
        bar.quicksheet.getSheetController().findController.search(text, next);
    }
}
