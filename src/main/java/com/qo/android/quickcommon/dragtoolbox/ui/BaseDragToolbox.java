package com.qo.android.quickcommon.dragtoolbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorChangeListener;
import unnamed.ColorPicker;
import unnamed.DragToolboxCloseListener;
import unnamed.DragToolboxMoveListener;
import unnamed.DragToolboxOpenListener;
import unnamed.SelectedTabChangeListener;
import unnamed.ToolboxView;

/**
 * A panel at the bottom of the screen with a handle and a row of tabs; dragging the handle up
 * opens the content of the selected tab, dragging it down closes it (a tap toggles). Each tab's
 * content is a child of the content frame (addContent), and addTab gives it a tab button. Its tabs
 * open its colour picker; the colours picked go to its colour listeners.
 */
public class BaseDragToolbox extends LinearLayout implements ToolboxView {

    private static final int DRAG_SLOP = 20;

    private final Button handle;
    private final LinearLayout tabBar;
    private final FrameLayout content;
    private final List<View> tabs = new ArrayList<>();
    private final List<DragToolboxOpenListener> openListeners = new ArrayList<>();
    private final List<DragToolboxCloseListener> closeListeners = new ArrayList<>();
    private final List<DragToolboxMoveListener> moveListeners = new ArrayList<>();
    private final List<SelectedTabChangeListener> tabListeners = new ArrayList<>();
    private int activeTab = -1;
    private boolean opened;
    private boolean autoClose = true;
    private float downY;
    private final ColorPicker colorPicker;

    public BaseDragToolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        handle = new Button(context);
        handle.setText("\u2261");
        handle.setOnTouchListener(this::onHandleTouch);
        tabBar = new LinearLayout(context);
        content = new FrameLayout(context);
        content.setVisibility(GONE);
        addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        colorPicker = new ColorPicker(context);
    }

    @Override
    public ColorPicker getColorPicker() {
        return colorPicker;
    }

    @Override
    public void addColorChangeListener(ColorChangeListener listener) {
        colorPicker.removeColorChangeListener(listener);
        colorPicker.addColorChangeListener(listener);
    }

    @Override
    public void removeColorChangeListener(ColorChangeListener listener) {
        colorPicker.removeColorChangeListener(listener);
    }

    /** The colour picker opens as a dialog, so it takes no height of the toolbox. */
    @Override
    public int getColorPickerHeight() {
        return 0;
    }

    private boolean onHandleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getRawY() - downY) > DRAG_SLOP) {
            moved();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getRawY() - downY;
            if (dy < -DRAG_SLOP) {
                open();
            } else if (dy > DRAG_SLOP) {
                close();
            } else if (opened) {
                close();
            } else {
                open();
            }
        }
        return true;
    }

    private void moved() {
        for (DragToolboxMoveListener listener : moveListeners) {
            listener.onDragToolboxMoved();
        }
    }

    /** With auto close on, a tap in the open content closes the toolbox after it is handled. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (autoClose && opened && event.getAction() == MotionEvent.ACTION_UP && event.getY() >= content.getTop()) {
            post(this::close);
        }
        return handled;
    }

    /** Adds the content of a tab (hidden until its tab is selected) and gives it an id. */
    public int addContent(View view) {
        if (view.getId() == NO_ID) {
            view.setId(generateViewId());
        }
        view.setVisibility(GONE);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view.getId();
    }

    /** Adds a tab button titled title for the content with the id contentId; the first is selected. */
    public int addTab(String title, int contentId) {
        View tabContent = content.findViewById(contentId);
        int index = tabs.size();
        tabs.add(tabContent);
        Button button = new Button(getContext());
        button.setText(title);
        button.setOnClickListener(v -> selectTab(index));
        tabBar.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (index == 0) {
            selectTab(0);
        }
        return index;
    }

    /** Adds a tab titled title showing content; returns its index. */
    public int addTab(String title, View content) {
        return addTab(title, addContent(content));
    }

    public void selectTab(int index) {
        boolean changed = index != activeTab;
        activeTab = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setVisibility(i == index ? VISIBLE : GONE);
            tabBar.getChildAt(i).setSelected(i == index);
        }
        if (changed) {
            for (SelectedTabChangeListener listener : tabListeners) {
                listener.onSelectedTabChanged();
            }
        }
    }

    public int getActiveTabIndex() {
        return activeTab;
    }

    /** The height the toolbox covers at the bottom of the sheet: handle, tabs and any open content. */
    public int getContentHeight() {
        return getHeight();
    }

    public void addOnDragToolboxMoveListener(DragToolboxMoveListener listener) {
        moveListeners.add(listener);
    }

    public void addOnSelectedTabChangeListener(SelectedTabChangeListener listener) {
        tabListeners.add(listener);
    }

    public void addOnDragToolboxOpenListener(DragToolboxOpenListener listener) {
        openListeners.add(listener);
    }

    public void addOnDragToolboxCloseListener(DragToolboxCloseListener listener) {
        closeListeners.add(listener);
    }

    /** Whether the toolbox closes by itself when its content is used (off: it stays open). */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isOpened() {
        return opened;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void open() {
        if (!opened) {
            opened = true;
            content.setVisibility(VISIBLE);
            // the toolbox moves up as it opens
            moved();
            for (DragToolboxOpenListener listener : openListeners) {
                listener.onDragToolboxOpened();
            }
        }
    }

    public void close() {
        closeWithoutAnimation();
    }

    /** Closes at once (this toolbox has no animation). */
    public void closeWithoutAnimation() {
        if (opened) {
            opened = false;
            content.setVisibility(GONE);
            for (DragToolboxCloseListener listener : closeListeners) {
                listener.onDragToolboxClosed();
            }
        }
    }
}
