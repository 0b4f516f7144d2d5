package unnamed;

import com.qo.android.quicksheet.QSCellGridControl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One step of a fling: scrolls the grid to where the scroller has got; when the scroller has
 * finished, the timer is cancelled and replaced for the next fling.
 */
public class ScrollTask extends TimerTask {

    private final QSCellGridControl grid;

    public ScrollTask(QSCellGridControl grid) {
        this.grid = grid;
    }

    @Override
    public void run() {
        synchronized (QSCellGridControl.getScrollLockOf(grid)) {
            // the fling's clock may not have reached its start on this thread yet
            if (grid.scroller.timePassed() < 0) {
                return;
            }
            if (!grid.scroller.computeScrollOffset()) {
                QSCellGridControl.getScrollTimerOf(grid).cancel();
                QSCellGridControl.setScrollTimerOf(grid, new Timer());
                return;
            }
            int dx = grid.scroller.getCurrX() - QSCellGridControl.scrollXOf(grid);
            int dy = grid.scroller.getCurrY() - QSCellGridControl.scrollYOf(grid);
            grid.scrollBy(dx, dy);
        }
    }
}
