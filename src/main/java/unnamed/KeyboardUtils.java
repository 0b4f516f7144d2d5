/*
 * Has two static helpers. One toggles the soft keyboard for a view's window through the
 * InputMethodManager, and the other tells a window to keep the keyboard hidden.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of a search bar.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void toggleSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling shows a hidden keyboard and hides a shown one, so two calls in a row get back
        // to the start.
        manager.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideSoftInput(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
