/*
 * Builds a search dialog from the dlg_search layout, pinned to the top of the window, and routes
 * its buttons and keyboard action to abstract hooks that the editor's subclass implements. The
 * constructors call initActivity, which looks up every view, wires the listeners and finally calls
 * the subclass's setBackgroundColor; Java runs these overrides before the subclass's own
 * constructor body. A search goes through search: an empty field does nothing, otherwise
 * processSearch runs, then processHistory, then the single search button gives way to previous and
 * next. Any edit to the field swaps the buttons back and lets processAfterTextChanged enable or
 * disable the search button.
 */
package com.qo.android.quickcommon.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.qo.android.base.ResourceHelper;

/**
 * The editors' search bar: a dialog at the top with the search field, search, next and previous
 * buttons, and a replace row shown by its toggle. The editor's bar does the searching.
 */
public abstract class BaseSearchBar extends Dialog {

    /**
     * Public so subclasses and callers reach the views directly; each is set once in initActivity
     * and stays null if it never runs, as when the themed constructor gets a context that is not
     * an Activity.
     */
    public EditText txtField;
    public EditText replaceField;
    public ImageButton searchBtn;
    public ImageButton nextBtn;
    public ImageButton prevBtn;
    public View searchReplaceBtn;
    public View replaceBtn;
    public View replaceAllBtn;
    public View replaceLayout;

    public BaseSearchBar(Activity activity, CharSequence title) {
        super(activity);
        initActivity(activity, title);
    }

    /**
     * Themed variant: the views are set up only when the context is an Activity, otherwise every
     * view field stays null and no listener is wired.
     */
    public BaseSearchBar(Context context, int theme) {
        super(context, theme);
        if (context instanceof Activity) {
            initActivity((Activity) context, null);
        }
    }

    /** Sets the bar up in the activity's window: its views, their buttons and the field. */
    protected void initActivity(Activity activity, CharSequence title) {
        setOwnerActivity(activity);
        setTitle(title);
        // The layout must hold every id looked up below; findViewById returns null for a missing
        // one, and the setOnClickListener call on that field then throws.
        setContentView(ResourceHelper.getLayoutId("dlg_search"));
        // Top gravity with full width and content height makes the dialog a strip across the top
        // of the screen.
        getWindow().setGravity(Gravity.TOP);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtField = (EditText) findViewById(ResourceHelper.getViewId("dlg_search_edit_field"));
        replaceField = (EditText) findViewById(ResourceHelper.getViewId("dlg_search_replace_field"));
        searchBtn = (ImageButton) findViewById(ResourceHelper.getViewId("dlg_search_button"));
        nextBtn = (ImageButton) findViewById(ResourceHelper.getViewId("dlg_search_next"));
        prevBtn = (ImageButton) findViewById(ResourceHelper.getViewId("dlg_search_prev"));
        searchReplaceBtn = findViewById(ResourceHelper.getViewId("dlg_search_replace_toggle"));
        replaceBtn = findViewById(ResourceHelper.getViewId("dlg_search_replace"));
        replaceAllBtn = findViewById(ResourceHelper.getViewId("dlg_search_replace_all"));
        replaceLayout = findViewById(ResourceHelper.getViewId("dlg_search_replace_layout"));
        // Search and next both search forward and prev searches back, so processSearch gets
        // forward true for the first search and for each next press alike.
        searchBtn.setOnClickListener(v -> search(true));
        nextBtn.setOnClickListener(v -> search(true));
        prevBtn.setOnClickListener(v -> search(false));
        // GONE rather than INVISIBLE lets the dialog shrink when the replace row is hidden.
        searchReplaceBtn.setOnClickListener(v -> replaceLayout.setVisibility(
                replaceLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Replace reads both fields at click time and, unlike search, does not skip an empty
        // search text, so the subclass receives it as it is.
        replaceBtn.setOnClickListener(v -> searchAndReplace(text(), replaceField.getText().toString()));
        replaceAllBtn.setOnClickListener(v -> searchAndReplaceAll(text(), replaceField.getText().toString()));
        // The keyboard's Search action works like the search button; returning true consumes it,
        // and other actions fall through to the default handling.
        txtField.setOnEditorActionListener((v, action, event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                search(true);
                return true;
            }
            return false;
        });
        txtField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a new text starts a new search
                prevBtn.setVisibility(View.GONE);
                nextBtn.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
                // Runs after the button swap, so an override sees the search button visible; the
                // default disables it for an empty field and enables it otherwise.
                processAfterTextChanged(s);
            }
        });
        // Any dismissal (back, a tap outside, dismiss()) reaches onCloseSearch, which by default
        // calls onHidden.
        setOnDismissListener(d -> onCloseSearch());
        // Called last, once every view exists, so an implementation may style them.
        setBackgroundColor();
    }

    private String text() {
        return txtField.getText().toString();
    }

    /** Starts a search of the field's text, as the search button does. */
    public void startSearch() {
        search(true);
    }

    /** Searches the field's text: forward (or the first time), or back. */
    private void search(boolean forward) {
        String text = text();
        // An empty text stops here, before any hook runs or the buttons swap, so pressing search
        // on an empty field changes nothing.
        if (text.isEmpty()) {
            return;
        }
        // Order: the subclass searches first, history then records the text, and only then does
        // the bar switch to navigation with prev and next shown.
        processSearch(forward, text);
        processHistory(text);
        prevBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.GONE);
        scheduleProgressDismiss();
    }

    protected abstract int getSearchBarBottomYCoordinate(Activity activity);

    protected abstract void processSearch(boolean forward, String text);

    protected abstract void searchAndReplace(String text, String replacement);

    protected abstract void searchAndReplaceAll(String text, String replacement);

    protected abstract void setBackgroundColor();

    protected abstract void setSearchFieldHeight(int height);

    protected void initViews(Context context) {
    }

    protected void postViewsInit() {
        txtField.requestFocus();
    }

    protected void onCloseSearch() {
        onHidden();
    }

    public void onResultCountChanged(int count) {
    }

    /** The bar's height changed (the editor may move its content). */
    public void onSearchBarHeightChanged(int height) {
    }

    /** The field was tapped: the bar is in use, the keyboard comes up for the field. */
    protected void turnOnSearchBar(boolean on) {
        if (on) {
            // showSoftInput needs the field to hold focus, hence requestFocus first; with on false
            // nothing happens and the keyboard is not hidden.
            txtField.requestFocus();
            unnamed.KeyboardHelper.getInputMethodManager(getContext()).showSoftInput(txtField, 0);
        }
    }

    public boolean dismissResults() {
        return hideResults();
    }

    public boolean hideResults() {
        // The default reports the results as already hidden; dismissResults and onCloseResults
        // both defer to this, so one override changes all three.
        return true;
    }

    public boolean onCloseResults() {
        return hideResults();
    }

    public void onSearchStarted() {
    }

    public void onHidden() {
    }

    public void scheduleProgressDismiss() {
    }

    public int getPreferredHeight() {
        // The field's laid-out height, which is 0 before the first layout pass.
        return txtField.getHeight();
    }

    protected void processAfterTextChanged(Editable text) {
        if (text.length() == 0) {
            disableButton(searchBtn);
        } else {
            enableButton(searchBtn);
        }
    }

    protected void processHistory(String text) {
    }

    /** Touches while the results list shows: they go to the dialog as usual. */
    protected boolean dispatchListTouch(MotionEvent event) {
        // Dialog dispatch, which falls back to the dialog's onTouchEvent when the window's views
        // do not take the event.
        return super.dispatchTouchEvent(event);
    }

    protected boolean handleListTouch(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /** Touches for the bar alone: the window's views, with no results list. */
    protected boolean dispatchBarTouch(MotionEvent event) {
        // Goes straight to the window's view hierarchy, skipping the dialog's onTouchEvent
        // fallback.
        return getWindow().superDispatchTouchEvent(event);
    }

    protected boolean isHighDpi() {
        // Density 2 means 320 dpi or more.
        return getContext().getResources().getDisplayMetrics().density >= 2;
    }

    protected void enableButton(ImageButton button) {
        button.setEnabled(true);
        button.setImageAlpha(255);
    }

    protected void disableButton(ImageButton button) {
        button.setEnabled(false);
        // The enabled flag alone does not dim the image, so alpha 96 of 255 gives the disabled
        // look and 255 restores it.
        button.setImageAlpha(96);
    }
}
