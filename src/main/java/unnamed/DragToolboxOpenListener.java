package unnamed;

/** Told when a toolbox opens. */
public interface DragToolboxOpenListener {

    void onDragToolboxOpened();
}
