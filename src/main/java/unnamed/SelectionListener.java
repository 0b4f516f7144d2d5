package unnamed;

/** Told of the range picked while a formula is edited. */
public interface SelectionListener {

    void onSelectionChanged(CellRange range);
}
