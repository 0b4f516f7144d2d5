package unnamed;

import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;

/** The view that shows a drawing being edited and takes its gestures. */
public interface DrawingLayout {

    void addListener(SelectionRenderer listener);

    void setEditorListener(SelectionHandler handler);

    void setEditorControl(QSDrawingEditorControl control);

    /** The drawing's place in the cell area: top, left, height and width. */
    void setDrawingBounds(int top, int left, int height, int width);

    boolean isShown();

    boolean post(Runnable action);

    void invalidate();

    void postInvalidate();
}
