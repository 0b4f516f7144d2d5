package unnamed;

/** Told when a toolbox closes. */
public interface DragToolboxCloseListener {

    default void onDragToolboxClosed() {
    }
}
