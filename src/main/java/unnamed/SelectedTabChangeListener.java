package unnamed;

/**
 * Told when another tab of a toolbox is selected.
 */
public interface SelectedTabChangeListener {

    void onSelectedTabChanged();
}
