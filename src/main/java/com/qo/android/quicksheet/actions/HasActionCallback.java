package com.qo.android.quicksheet.actions;

/** An action that tells a callback when it has been done or undone. */
public interface HasActionCallback {

    interface Callback {
        void onActionDone();
    }

    void applyCallback(Callback callback);
}
