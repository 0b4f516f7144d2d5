package unnamed;

import android.view.View;

import com.qo.android.quickpoint.reorder.ReorderView;

/**
 * Scrolls the slide sorter by speed pixels every 20 ms while a dragged slide is held at its top or
 * bottom edge.
 */
public class AutoScrollRunnable implements Runnable {
    private final ReorderView view;
    public int speed;

    public AutoScrollRunnable(ReorderView view, int speed) {
        this.view = view;
        this.speed = speed;
    }

    @Override
    public void run() {
        if (!view.autoScrolling) {
            return;
        }
        ((View) view.getParent()).scrollBy(0, speed);
        view.updateDragPosition();
        view.postDelayed(this, 20L);
    }
}
