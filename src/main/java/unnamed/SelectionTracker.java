package unnamed;

/** Keeps something drawn over the selection in step with it. */
public interface SelectionTracker {

    void updateSelection(CellRange range);
}
