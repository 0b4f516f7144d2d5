package unnamed;

/** Keeps something drawn over the selection in step with it. */
public interface SelectionHandler2 {

    void updateSelection(CellRange range);
}
