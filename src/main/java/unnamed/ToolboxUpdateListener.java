package unnamed;

/** Told when a toolbox's items must follow a change (undo, redo, formula builder). */
public interface ToolboxUpdateListener {

    default void onToolboxUpdate() {
    }
}
