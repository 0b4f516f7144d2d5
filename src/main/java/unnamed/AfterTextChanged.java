package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/** A text watcher told only after the text has changed: a lambda can be one. */
public interface AfterTextChanged extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    void afterTextChanged(Editable s);
}
