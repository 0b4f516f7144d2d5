package unnamed;

/**
 * A view that follows the grid of an editor's document (the spreadsheet's, a table's).
 */
public interface SheetGridListener {
}
