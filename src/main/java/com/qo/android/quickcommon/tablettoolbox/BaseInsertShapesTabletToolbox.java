package com.qo.android.quickcommon.tablettoolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.VisibilityListener;

/**
 * A floating tablet toolbox: a title bar and one page of content. addTab sets its first page;
 * showTab opens another page over it, which the title bar's back button closes. Shown and hidden at
 * once (no animation); the visibility listener is told of each change.
 */
public class BaseInsertShapesTabletToolbox extends LinearLayout {

    private static final int[] THEME_BACKGROUNDS = {0xFF303030, 0xFFD0D0D0, 0xFFFFFFFF};

    private final TextView title;
    private final Button back;
    private final FrameLayout page;
    private String firstTitle;
    private View firstPage;
    private VisibilityListener visibilityListener;

    public BaseInsertShapesTabletToolbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        back = new Button(context);
        back.setText("<");
        back.setOnClickListener(v -> showFirstTab());
        title = new TextView(context);
        bar.addView(back);
        bar.addView(title);
        page = new FrameLayout(context);
        addView(bar);
        addView(page, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Colours the toolbox: 0 dark, 1 grey, 2 light. */
    public void setTheme(int theme) {
        setBackgroundColor(THEME_BACKGROUNDS[Math.max(0, Math.min(theme, THEME_BACKGROUNDS.length - 1))]);
        title.setTextColor(theme == 0 ? 0xFFFFFFFF : 0xFF000000);
    }

    /** Sets the first page; with show, it is shown now. */
    public void addTab(String tabTitle, View content, boolean show) {
        firstTitle = tabTitle;
        firstPage = content;
        if (show) {
            showFirstTab();
        }
    }

    /** Opens a page titled by the string titleId over the first; back reaches the first again. */
    public void showTab(int titleId, View content, boolean withBack) {
        showPage(getContext().getString(titleId), content, withBack);
    }

    public void showFirstTab() {
        showPage(firstTitle, firstPage, false);
    }

    private void showPage(String pageTitle, View content, boolean withBack) {
        title.setText(pageTitle);
        back.setVisibility(withBack ? VISIBLE : GONE);
        page.removeAllViews();
        if (content != null) {
            if (content.getParent() != null) {
                ((FrameLayout) content.getParent()).removeView(content);
            }
            page.addView(content);
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void showInstantly(View anchor) {
        setVisibility(VISIBLE);
    }

    public void hideInstantly() {
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed && visibilityListener != null) {
            visibilityListener.onVisibilityChanged();
        }
    }
}
