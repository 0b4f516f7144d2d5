package unnamed;

import android.content.Context;

import com.qo.android.quicksheet.QSCellGridControl;

import java.util.Timer;

/**
 * The overlay drawn over the selection (the floating toolbar's place): it redraws the grid when
 * the settings change and keeps the timer of its delayed showing.
 */
public class SelectionOverlayControl {

    public QSCellGridControl grid;
    /** Told when the overlay must be shown again; null when detached. */
    public Runnable listener;
    public final Timer handler = new Timer("Selection overlay");

    public SelectionOverlayControl(QSCellGridControl grid, Context context) {
        this.grid = grid;
    }

    void refresh() {
        if (listener != null) {
            listener.run();
        }
        if (grid != null) {
            grid.redrawSheet();
        }
    }
}
