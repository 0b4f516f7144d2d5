package unnamed;

/** What scrolls the sheet: its scroll offsets and their limits, in pixels. */
public interface ScrollSource {

    int getScrollX();

    int getScrollY();

    int getMaxScrollX();

    int getMaxScrollY();
}
