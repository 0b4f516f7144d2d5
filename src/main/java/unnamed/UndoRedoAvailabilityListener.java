package unnamed;

/**
 * Told whether there is an action to undo and one to redo, each time the undo history changes.
 */
public interface UndoRedoAvailabilityListener {

    void onUndoAvailable(boolean enable);

    void onRedoAvailable(boolean enable);
}
