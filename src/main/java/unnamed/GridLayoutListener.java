package unnamed;

/** Told when the sheet view is laid out again, must be refreshed, or has drawn. */
public interface GridLayoutListener {

    void onLayoutChanged();

    void onRefresh();

    void onIdle();
}
