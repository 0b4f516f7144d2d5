/*
 * Shows the function picker's content in a PopupWindow dropped down below the anchor view it was
 * built with. The window is half the screen wide, as tall as its content, takes focus, and the
 * same window is reused across show and dismiss calls.
 */
package com.qo.android.quicksheet.dialogs.fxbuilder;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qo.android.quicksheet.Quicksheet;

import unnamed.FxBuilderContainer;

/** The function picker in a window under its anchor (the fx button), on large screens. */
class QSBuilderWindow extends FxBuilderContainer {

    private final PopupWindow window;
    private final View anchor;

    QSBuilderWindow(Quicksheet quicksheet, View anchor) {
        super(quicksheet);
        this.anchor = anchor;
        window = new PopupWindow(quicksheet);
        // Width is half the display width in pixels, read once when the window is built: a
        // 1080-pixel-wide screen gives 540.
        window.setWidth(quicksheet.getResources().getDisplayMetrics().widthPixels / 2);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // Together with focus and the background drawable set below, this lets a tap outside the
        // window close it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    @Override
    public void setContent(View content) {
        window.setContentView(content);
    }

    @Override
    public void show() {
        // Showing a window that is already visible is skipped, so repeated taps on the anchor do
        // not stack drop-downs.
        if (!window.isShowing()) {
            window.showAsDropDown(anchor);
        }
    }

    @Override
    public void dismiss() {
        window.dismiss();
    }

    @Override
    public boolean isShowing() {
        return window.isShowing();
    }
}
