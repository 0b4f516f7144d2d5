package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of the page view: shown for editing, hidden on request.
 */
public class KeyboardController {

    public final View view;
    private boolean visible;

    public KeyboardController(View view) {
        this.view = view;
    }

    private InputMethodManager manager() {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void show() {
        visible = manager().showSoftInput(view, 0) || visible;
    }

    public void hide() {
        visible = false;
        manager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isVisible() {
        return visible;
    }

    /** The keyboard goes with the view's focus. */
    public void refresh() {
        if (!view.hasFocus()) {
            visible = false;
        }
    }
}
