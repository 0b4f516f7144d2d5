package unnamed;

import android.graphics.Rect;

/**
 * Told of what is visible: the scroll rect of a strip of items (a slide strip), or a change of a
 * control's visibility (a toolbox). Each implementor takes the calls of its role.
 */
public interface VisibilityListener {

    /** Shifts the scroll rect so that it does not cut more items than fit into it. */
    default void adjustScrollRect(Rect pos) {
    }

    /** The strip was scrolled to pos. */
    default void updateScrollPosition(Rect pos, boolean updateRanges) {
    }

    /** The control was shown or hidden. */
    default void onVisibilityChanged() {
    }
}
