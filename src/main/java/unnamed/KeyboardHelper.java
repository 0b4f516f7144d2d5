package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard and remembers whether it is up. */
public class KeyboardHelper {

    private static final KeyboardHelper INSTANCE = new KeyboardHelper();
    private static boolean visible;
    /** Told by the input method whether a show request opened the keyboard. */
    public static ResultReceiver resultReceiver;

    public static KeyboardHelper getInstance() {
        return INSTANCE;
    }

    public static void init() {
        if (resultReceiver == null) {
            resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    visible = resultCode == InputMethodManager.RESULT_SHOWN
                            || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN;
                }
            };
        }
    }

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Whether the keyboard is up for typing into the window of a view (a text field there has the focus). */
    public static boolean isKeyboardVisible(View view) {
        View focus = view != null ? view.getRootView().findFocus() : null;
        return visible && focus instanceof EditText;
    }

    /** Hides the soft keyboard of a view's window (the same as hideKeyboard). */
    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        getInputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
        visible = false;
    }
}
