package unnamed;

/** Told by the sheet document when the selection changes. */
public interface SelectionChangeListener {

    void onSelectionChanged(CellRange range);
}
