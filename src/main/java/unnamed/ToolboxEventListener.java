package unnamed;

/**
 * A toolbar's listener to the undo history's runs (the presentation toolbox refreshes Undo and
 * Redo when one finishes).
 */
public interface ToolboxEventListener extends UndoActionListener {
}
