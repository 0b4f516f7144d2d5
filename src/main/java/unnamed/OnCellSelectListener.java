package unnamed;

/** Moves the selection on after a cell is entered. */
public interface OnCellSelectListener {

    void moveSelectionRight();
}
