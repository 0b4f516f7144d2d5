package unnamed;

import android.view.View;

import com.qo.android.quicksheet.drawing.control.QSDrawingEditorControl;

/** Lays the drawing editor out again after its drawing's bounds changed. */
public class RefreshLayoutTask implements Runnable {

    private final QSDrawingEditorControl control;

    public RefreshLayoutTask(QSDrawingEditorControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        ((View) control.layout).requestLayout();
        control.layout.invalidate();
    }
}
