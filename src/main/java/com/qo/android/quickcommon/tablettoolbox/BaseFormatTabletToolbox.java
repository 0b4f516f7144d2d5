package com.qo.android.quickcommon.tablettoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qo.android.quickcommon.dragtoolbox.ui.BaseDragToolbox;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveTabChangeListener;

/** The format toolbox of a large screen: shown at once, open, next to the menu item that asks for it. */
public class BaseFormatTabletToolbox extends BaseDragToolbox {

    private final List<ActiveTabChangeListener> activeTabListeners = new ArrayList<>();
    private int theme;

    public BaseFormatTabletToolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setAutoClose(false);
        addOnSelectedTabChangeListener(() -> {
            for (ActiveTabChangeListener l : new ArrayList<>(activeTabListeners)) {
                l.refreshIfShown();
            }
        });
    }

    /** Adds a tab; the first one marked active is shown. */
    public int addTab(String title, View view, boolean active) {
        int index = addTab(title, view);
        if (active) {
            selectTab(index);
        }
        return index;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    /** Shows the toolbox open; anchor: the menu item view it belongs to (may be null). */
    public void showInstantly(View anchor) {
        setVisibility(VISIBLE);
        open();
    }

    /** Hides the toolbox closed, so that the next show opens it again. */
    public void hideInstantly() {
        hide();
        close();
    }

    public void addOnActiveTabChangeListener(ActiveTabChangeListener listener) {
        activeTabListeners.add(listener);
    }
}
