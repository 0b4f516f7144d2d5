package unnamed;

/** Told when the selection mode changes. */
public interface SelectionModeListener {

    void onSelectionModeChanged(int mode);
}
