/*
 * Makes the drawing editor control's layout visible and redraws it; the layout is cast to View, so
 * it must be one when this runs.
 */
package unnamed;

import android.view.View;

import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;

/** Shows the drawing editor. */
public class StartEditingTask implements Runnable {

    private final QSDrawingEditorControl control;

    public StartEditingTask(QSDrawingEditorControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        ((View) control.layout).setVisibility(View.VISIBLE);
        control.layout.invalidate();
    }
}
