package unnamed;

/** Told when a toolbox moves (opens out). */
public interface DragToolboxMoveListener {

    void onDragToolboxMoved();
}
