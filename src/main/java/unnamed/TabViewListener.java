package unnamed;

/** Told when a tab's views were made again (after a configuration change). */
public interface TabViewListener {

    void onViewsRecreated();
}
