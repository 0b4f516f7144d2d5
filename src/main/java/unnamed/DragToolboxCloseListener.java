package unnamed;

/**
 * Told that a drag toolbox closed.
 */
public interface DragToolboxCloseListener {
    void onDragToolboxClosed();
}
