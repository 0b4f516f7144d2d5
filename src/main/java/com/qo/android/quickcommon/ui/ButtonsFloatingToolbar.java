/*
 * Builds a horizontal row of buttons from the labels a provider gives, each label being a string
 * resource name resolved through ResourceHelper. The row starts GONE, and show and hide only
 * toggle visibility. A new provider clears the old buttons first; getButton indexes the buttons in
 * label order and throws for an index outside the list.
 */
package com.qo.android.quickcommon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qo.android.base.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToolbarProvider;

/** A row of buttons floating over the sheet; its provider names them. Hidden until shown. */
public class ButtonsFloatingToolbar extends LinearLayout {

    private final List<Button> buttons = new ArrayList<>();

    public ButtonsFloatingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
    }

    public void setToolbarProvider(ToolbarProvider provider) {
        removeAllViews();
        buttons.clear();
        for (String label : provider.getButtonLabels()) {
            Button button = new Button(getContext());
            button.setText(ResourceHelper.getStringId(label));
            addView(button);
            buttons.add(button);
        }
    }

    public Button getButton(int index) {
        return buttons.get(index);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
