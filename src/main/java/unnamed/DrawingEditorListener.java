package unnamed;

/** Gets the gestures of the drawing editor: drag, move, snap, resize and delete. */
public interface DrawingEditorListener {

    void dragDrawing(int x, int y);

    void commitMove(int x, int y);

    void moveDrawing(int x, int y);

    void snapDrawing(int top, int left);

    void commitResize(int width, int height);

    void deleteDrawing();
}
