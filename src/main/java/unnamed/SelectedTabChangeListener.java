package unnamed;

/** Told when a toolbox's tab changes. */
public interface SelectedTabChangeListener {

    void onSelectedTabChanged();
}
