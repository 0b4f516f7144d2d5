package unnamed;

/** Runs the cell tab's menu items (the number format dialog) for the selected cells. */
public interface CellSelectionHandler extends MenuActionHandler {
}
