package unnamed;

/**
 * Told when the undo history starts and finishes taking back (or making again) an action.
 */
public interface UndoActionListener {

    void onUndoActionStarted(UndoAction action);

    void onUndoActionFinished(UndoAction action);
}
