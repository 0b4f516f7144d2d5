package unnamed;

/**
 * Told while the handle of a drag toolbox is being dragged.
 */
public interface DragToolboxMoveListener {

    void onDragToolboxMoved();
}
