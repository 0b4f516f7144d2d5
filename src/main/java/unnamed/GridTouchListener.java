package unnamed;

import android.view.View;

/** Gets the touches of the sheet view. */
public interface GridTouchListener extends View.OnTouchListener {
}
