/*
 * Builds a vertical view with a row of buttons above a frame that stacks tab views, showing one
 * tab at a time. addTab pairs a button with its tab, and a click on that button calls showTab,
 * which shows that tab and hides the others.
 */
package com.qo.android.quickword.pagecontrol;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A toolbox under the page: a row of tab buttons over the tab shown.
 */
public class ToolboxView extends LinearLayout {

    private final LinearLayout tabRow;
    private final FrameLayout content;

    public ToolboxView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tabRow = new LinearLayout(context);
        content = new FrameLayout(context);
        addView(tabRow);
        addView(content);
    }

    /** Adds a tab; the first one added shows first. */
    public Button addTab(CharSequence label, View tab) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> showTab(tab));
        tabRow.addView(button);
        // Content is still empty only on the first call, so the first tab starts visible and every
        // later one starts hidden.
        tab.setVisibility(content.getChildCount() == 0 ? VISIBLE : GONE);
        content.addView(tab);
        return button;
    }

    public void showTab(View tab) {
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setVisibility(content.getChildAt(i) == tab ? VISIBLE : GONE);
        }
    }

    public void close() {
        setVisibility(GONE);
    }
}
