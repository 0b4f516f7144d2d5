package com.qo.android.quickcommon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.actionbar.QOScrollPopupActionBar;

import unnamed.ReadOnlyMode;

/**
 * The base of the editor activities: it owns the handler on which the editor's controls post their
 * messages to the UI thread (an editor takes them in handleMessage), and sets the read-only mode
 * from the intent that opens the document. On a phone an editor's menu is its bottom toolbar
 * (onMenuBarKey).
 */
public class OfficeActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReadOnlyMode.setReadOnlyFromIntent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReadOnlyMode.setReadOnlyFromIntent(this);
    }

    public Handler getHandler() {
        return handler;
    }

    /** A message sent to the handler; true when the editor took it. */
    protected boolean handleMessage(Message message) {
        return false;
    }

    /**
     * The keys of an editor's bottom toolbar: Menu opens it, filled from the menu named menuName
     * with the states onPrepareOptionsMenu gives the items; while it is open Menu or Back close its
     * submenu, then the bar. True when the key was taken.
     */
    protected boolean onMenuBarKey(QOScrollPopupActionBar bar, String menuName, int keyCode, KeyEvent event) {
        if (bar.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        Menu menu = new PopupMenu(this, bar.parentView).getMenu();
        getMenuInflater().inflate(ResourceHelper.getLayoutId(menuName), menu);
        onPrepareOptionsMenu(menu);
        bar.resetContent();
        bar.parseFromMenu(menu);
        bar.show();
        return true;
    }
}
