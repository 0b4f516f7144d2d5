package unnamed;

/** Told when the visible height of the sheet view changes (the keyboard opens or closes). */
public interface GridScrollListener {

    void onRowScrolled(int visibleHeight);
}
