/*
 * Sets the drawing editor control's layout to GONE when the task runs.
 */
package unnamed;

import android.view.View;

import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;

/** Hides the drawing editor, unless editing started again meanwhile. */
public class StopEditingTask implements Runnable {

    private final QSDrawingEditorControl control;

    public StopEditingTask(QSDrawingEditorControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        // This is checked when the task runs, not when it is made, so an edit begun in between
        // keeps the editor shown.
        if (!control.isEditing()) {
            ((View) control.layout).setVisibility(View.GONE);
        }
    }
}
