package unnamed;

/**
 * A change made to a document, as the undo history keeps it: undo takes it back, redo makes it
 * again.
 */
public abstract class UndoAction {

    public abstract void undo();

    public abstract void redo();
}
