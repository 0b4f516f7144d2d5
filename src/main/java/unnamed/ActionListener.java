package unnamed;

/**
 * Told by the sheet document when the selection or its mode changes, and when the undo history
 * changes.
 */
public interface ActionListener {

    void onSelectionChanged(CellRange range);

    void onSelectionModeChanged(int mode);

    default void onUndoRedoStateChanged(SheetEditAction action) {
    }

    default void onActionAdded() {
    }
}
