package unnamed;

/** Told when a refresh of what shows is asked for. */
public interface RefreshListener {

    void onRefreshRequested();
}
