package com.qo.android.quickcommon.dragtoolbox.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorChangeListener;
import unnamed.ColorPickerMode;
import unnamed.ColorPickerModeListener;
import unnamed.DragToolboxCloseListener;
import unnamed.DragToolboxMoveListener;
import unnamed.DragToolboxOpenListener;
import unnamed.SelectedTabChangeListener;
import unnamed.ToolboxView;

/**
 * A toolbox panel at the bottom of the screen: a row of tabs that opens and closes the panel, the
 * active tab's content, and a colour palette the tabs open to pick a colour.
 */
public class BaseDragToolbox extends LinearLayout implements ToolboxView {

    private static final int[] PALETTE = {0xFF000000, 0xFF808080, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00,
            0xFF00B050, 0xFF00B0F0, 0xFF0070C0, 0xFF7030A0, 0xFFFFC0CB, 0xFFC0C0C0};
    private final LinearLayout tabRow;
    private final FrameLayout content;
    private final GridLayout palette;
    private final List<View> tabViews = new ArrayList<>();
    private final List<TextView> tabLabels = new ArrayList<>();
    private final List<ColorChangeListener> colorListeners = new ArrayList<>();
    private final List<ColorPickerModeListener> modeListeners = new ArrayList<>();
    private final List<DragToolboxOpenListener> openListeners = new ArrayList<>();
    private final List<DragToolboxCloseListener> closeListeners = new ArrayList<>();
    private final List<DragToolboxMoveListener> moveListeners = new ArrayList<>();
    private final List<SelectedTabChangeListener> tabListeners = new ArrayList<>();
    private int activeTab;
    private boolean opened;
    private int selectedColor;
    private ColorPickerMode mode = ColorPickerMode.PALETTE_MODE;

    public BaseDragToolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF2F2F2);
        tabRow = new LinearLayout(context);
        content = new FrameLayout(context);
        palette = new GridLayout(context);
        palette.setColumnCount(6);
        for (int color : PALETTE) {
            Button swatch = new Button(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> pickColor(color));
            palette.addView(swatch);
        }
        palette.setVisibility(GONE);
        addView(tabRow);
        addView(palette);
        addView(content);
        content.setVisibility(GONE);
    }

    /** Adds a tab; returns its index. */
    public int addTab(String title, View view) {
        TextView label = new TextView(getContext());
        label.setText(title);
        label.setGravity(Gravity.CENTER);
        label.setPadding(12, 8, 12, 8);
        final int index = tabViews.size();
        label.setOnClickListener(v -> {
            if (opened && index == activeTab) {
                close();
            } else {
                selectTab(index);
                open();
            }
        });
        tabRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabLabels.add(label);
        tabViews.add(view);
        if (index == 0) {
            selectTab(0);
        }
        return index;
    }

    /** Shows a tab's content; the tab listeners are told when the tab changes. */
    public void selectTab(int index) {
        boolean changed = index != activeTab;
        activeTab = index;
        content.removeAllViews();
        View view = tabViews.get(index);
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view);
        for (int i = 0; i < tabLabels.size(); i++) {
            tabLabels.get(i).setBackgroundColor(i == index ? Color.WHITE : 0xFFD8D8D8);
        }
        palette.setVisibility(GONE);
        if (changed) {
            for (SelectedTabChangeListener l : new ArrayList<>(tabListeners)) {
                l.onSelectedTabChanged();
            }
            onActiveTabChanged();
        }
    }

    /** Told when the active tab changed (for subclasses). */
    protected void onActiveTabChanged() {
    }

    public int getActiveTabIndex() {
        return activeTab;
    }

    public int getTabCount() {
        return tabViews.size();
    }

    public int getContentHeight() {
        return content.getHeight() + palette.getHeight();
    }

    public boolean isOpened() {
        return opened;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        close();
        setVisibility(GONE);
    }

    public void open() {
        if (!opened) {
            opened = true;
            content.setVisibility(VISIBLE);
            for (DragToolboxOpenListener l : new ArrayList<>(openListeners)) {
                l.onDragToolboxOpened();
            }
            for (DragToolboxMoveListener l : new ArrayList<>(moveListeners)) {
                l.onDragToolboxMoved();
            }
        }
    }

    public void close() {
        if (opened) {
            opened = false;
            content.setVisibility(GONE);
            palette.setVisibility(GONE);
            for (DragToolboxCloseListener l : new ArrayList<>(closeListeners)) {
                l.onDragToolboxClosed();
            }
        }
    }

    public void addOnDragToolboxOpenListener(DragToolboxOpenListener l) {
        openListeners.add(l);
    }

    public void addOnDragToolboxCloseListener(DragToolboxCloseListener l) {
        closeListeners.add(l);
    }

    public void addOnDragToolboxMoveListener(DragToolboxMoveListener l) {
        moveListeners.add(l);
    }

    public void addOnSelectedTabChangeListener(SelectedTabChangeListener l) {
        tabListeners.add(l);
    }

    // ---- the colour picker

    private void pickColor(int color) {
        selectedColor = color;
        palette.setVisibility(GONE);
        for (ColorChangeListener l : new ArrayList<>(colorListeners)) {
            l.onColorChanged(Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    /** The palette's swatch of a colour, to pick it as a tap would. */
    public View getPaletteSwatch(int index) {
        return palette.getChildAt(index);
    }

    @Override
    public void addColorChangeListener(ColorChangeListener listener) {
        if (!colorListeners.contains(listener)) {
            colorListeners.add(listener);
        }
    }

    @Override
    public void removeColorChangeListener(ColorChangeListener listener) {
        colorListeners.remove(listener);
    }

    @Override
    public int getColorPickerHeight() {
        return palette.getHeight();
    }

    @Override
    public void addColorPickerModeChangeListener(ColorPickerModeListener listener) {
        modeListeners.add(listener);
    }

    @Override
    public void setColorPickerSelectedColorNoNotify(int color) {
        selectedColor = color;
    }

    public int getColorPickerSelectedColor() {
        return selectedColor;
    }

    @Override
    public void setColorPickerMode(ColorPickerMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            for (ColorPickerModeListener l : new ArrayList<>(modeListeners)) {
                l.onColorPickerModeChanged(mode);
            }
        }
    }

    @Override
    public void showColorPicker() {
        palette.setVisibility(VISIBLE);
    }

    public boolean isColorPickerShown() {
        return palette.getVisibility() == VISIBLE;
    }
}
