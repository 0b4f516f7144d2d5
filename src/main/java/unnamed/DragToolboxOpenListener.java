package unnamed;

/**
 * Told that a drag toolbox opened.
 */
public interface DragToolboxOpenListener {
    void onDragToolboxOpened();
}
