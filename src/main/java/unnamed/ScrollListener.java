package unnamed;

/** Told when the sheet scrolls. */
public interface ScrollListener {

    default void onScrolled(int scrollX, int scrollY) {
    }
}
