package com.qo.android.quicksheet.dragtoolbox.border.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.ui.ColorButton;

import java.util.LinkedList;

import unnamed.ToolboxTabListener;

/** The borders tab: buttons for all, outline, no, top, bottom, left and right borders, and the line colour. */
public class QSBorderTabView extends FrameLayout {

    /** The border buttons' view id names, in the order of the border kinds. */
    public static final String[] BUTTONS = {"border_all", "border_outline", "border_none", "border_top",
            "border_bottom", "border_left", "border_right"};

    public LinkedList<ToolboxTabListener> tabListeners;
    public final ColorButton colorButton;

    /** Told which border kind was tapped. */
    public interface BorderListener {
        void onBorderRequested(int kind);

        void onBorderColorRequested();
    }

    public QSBorderTabView(Context context, String layoutName, BorderListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(layoutName), this);
        for (int i = 0; i < BUTTONS.length; i++) {
            final int kind = i;
            findViewById(ResourceHelper.getViewId(BUTTONS[i])).setOnClickListener(v -> listener.onBorderRequested(kind));
        }
        colorButton = (ColorButton) findViewById(ResourceHelper.getViewId("border_color"));
        colorButton.setColor(0xFF000000);
        colorButton.setOnClickListener(v -> listener.onBorderColorRequested());
    }

    public View getButton(int kind) {
        return findViewById(ResourceHelper.getViewId(BUTTONS[kind]));
    }
}
