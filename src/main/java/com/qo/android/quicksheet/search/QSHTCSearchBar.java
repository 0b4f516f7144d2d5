/*
 * Sheet search bar with a history list. It loads past search strings from persistent storage,
 * builds its text field, buttons and list through reflective calls into HtcSearchDialog, and
 * filters the list as the text changes. processHistory adds each new string once, ignoring case,
 * and dismiss writes the history back under the key that initViews reads. A progress dialog
 * appears when a search starts, unless the bar was hidden since the last non-empty edit, and
 * scheduleProgressDismiss closes it after 1.5 seconds. Key and touch events go to the list or the
 * bar depending on whether the list is visible.
 */
package com.qo.android.quicksheet.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.quickcommon.search.BaseSearchBar;
import com.qo.android.quickcommon.search.HTCSearchListAdapter;
import com.qo.android.quicksheet.Quicksheet;
import com.qo.logger.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ProgressDismissTask;
import unnamed.DeviceFlags;
import unnamed.KeyboardUtils;

/**
 * A implementation of an in-sheet search bar for the quicksheet.
 */
public class QSHTCSearchBar extends QSSearchBar {
    private Context context;
    private ArrayList searchHistory;
    public ProgressDialog progressDialog;
    private HTCSearchListAdapter listAdapter;

    /**
     * Starts true, is cleared by onHidden and is set again by any non-empty text change; it alone
     * decides whether onSearchStarted opens a progress dialog.
     */
    private boolean progressEnabled = true;

    private View listView;
    /**
     * Set by show and cleared by back, touch moves and closing the results; the menu key toggles
     * the soft keyboard only while it is true.
     */
    boolean listShowing = false;

    public QSHTCSearchBar(final Quicksheet activity, final CharSequence title) {
        super(activity, ResourceHelper.getStyleId("Theme_SearchBar"));
        // Any failure in the setup below is logged and swallowed, so construction still completes
        // with some views possibly unset.
        context = activity;

        try {
            // the base constructor has set the window up already (through initActivity below)
            setTitle(title);
            initViews(activity);
            postViewsInit();
        } catch (final Exception e) {
            Log.error(e);
        }
    }

    /**
     * Requires a non-null history. The match ignores case, so "Find" counts as already present
     * when "find" is stored; the loop scans the whole list even after a match.
     */
    private boolean isInHistory (final String s) {
        final int size = searchHistory.size();
        boolean in = false;
        for (int i = 0; i < size; i++) {
            if (((String) searchHistory.get(i)).equalsIgnoreCase(s)) {
                in = true;
            }
        }

        return in;
    }

    private void applyFilter () {
        // Runs only when there is history. A new HtcSearchDialog instance is made for each call
        // and applies the current text as a filter on the list view; reflection failures are
        // logged.
        if (searchHistory != null && searchHistory.size() > 0) {
            final String filterString = txtField.getText().toString();

            try {
                final Class<?> c = Class.forName("com.qo.android.dialogs.htc.HtcSearchDialog");
                c.getDeclaredMethod("setTextFilter", View.class, String.class).invoke(c.getConstructor().newInstance(), listView, filterString);
            } catch (final Exception e) {
                Log.error(e);
            }

            // The list is made visible only if the adapter still has entries after filtering; this
            // method never hides it.
            if (searchHistory.size() > 0 && listAdapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Get the height used for the list of search strings.
     * @return twice the height of the text field
     */
    @Override
    public final int getPreferredHeight() {
        return txtField.getHeight() * 2;
    }

    /**
     * Method for doing the window creation and initializing the window state.
     */
    @Override
    protected final void initActivity(final Activity parent, final CharSequence title) {
        // requestWindowFeature must run before content is added, so these flags are set before
        // super.initActivity.
        if (DeviceFlags.hasHTCProgressBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.initActivity(parent, title);
    }

    @Override
    public final void onHidden() {

        super.onHidden();
        // Stops the next search from opening a progress dialog until the text is changed to a
        // non-empty value.
        progressEnabled = false;
    }

    @Override
    public final boolean hideResults() {
        // The list is hidden and the flag cleared before the base class handles the rest.
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        listShowing = false;
        return super.hideResults();
    }

    @Override
    protected final boolean dispatchListTouch(final MotionEvent event) {
        boolean handled = false;

        // Touches use the base list dispatch when there is no list or it is not visible, and the
        // list-handling path when it is visible.
        if (listView == null || listView.getVisibility() != View.VISIBLE) {
            handled = super.dispatchListTouch(event);
        } else {
            handled = super.handleListTouch(event);
        }
        return handled;
    }

    @Override
    public final boolean onCloseResults() {

        if (listView != null) {
            listView.setVisibility(View.GONE);
        }

        listShowing = false;

        return super.onCloseResults();
    }

    @Override
    public final void onSearchStarted() {
        super.onSearchStarted();
        if (progressEnabled) {
            // The message is formatted with the current search text; a new dialog is created for
            // every search and replaces the one in the field.
            final String progressMessage = context.getString(ResourceHelper.getStringId("searching_for_x_please_wait"), txtField.getText().toString());
            progressDialog = new ProgressDialog(context, ResourceHelper.getStyleId("Theme_HTC_Panel"));
            progressDialog.setMessage(progressMessage);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    @Override
    public void dismiss() {
        final Context context = this.context;
        // Saves only a non-empty history, under the same storage name that initViews loads from.
        if (searchHistory != null && searchHistory.size() > 0) {
            StorageHelper.storePersistentInfo("search_attempts_qs.dat", context, searchHistory);
        }

        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent (final KeyEvent event) {
        boolean dispatched = true;

        // On devices without a menu in the search bar, the menu key is always consumed, and
        // up/down keys are consumed while the text field lacks focus and a list exists, reaching
        // the list only if it is visible.
        if (!DeviceFlags.hasMenuInSearchBar) {
            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (listShowing) {
                    listShowing = true;
                    KeyboardUtils.toggleSoftInput(txtField);
                }
                return dispatched;
            }
            if (!txtField.isFocused() && listView != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.dispatchKeyEvent(event);
                    }
                    return dispatched;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.dispatchKeyEvent(event);
                    }
                    return dispatched;
                }
            }
        }

        // Back clears the flag and dismisses the bar, which also saves the history; every other
        // key goes to the base dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            listShowing = false;
            dismiss();
        } else { //normal key push
            dispatched = super.dispatchKeyEvent(event);
        }

        return dispatched;
    }

    @Override
    public boolean dispatchTouchEvent (final MotionEvent ev) {

        // A moving touch hides the soft keyboard and clears the list flag before routing.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            listShowing = false;
            KeyboardUtils.hideSoftInput(getWindow());
        }

        // Only a GONE or missing list sends touches to the bar-only dispatch; a visible or
        // INVISIBLE list takes the full dispatch.
        return listView == null || listView.getVisibility() == View.GONE ? super.dispatchBarTouch(ev)
                : super.dispatchTouchEvent(ev);
    }

    @Override
    public final void scheduleProgressDismiss() {
        super.scheduleProgressDismiss();
        // Runs only once a progress dialog has been created. A one-shot Timer runs
        // ProgressDismissTask after 1500 ms, and the finally block cancels the timer even if the
        // task throws.
        if (progressDialog != null) {
            final Timer t = new Timer();
            final ProgressDismissTask task = new ProgressDismissTask(this);
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        t.cancel();
                    }
                }
            }, 1500L);
        }
    }

    /**
     * Method for initializing findViews call.
     */
    @Override
    protected void initViews(final Context context) {
        try {
            // The stored history may be null; the adapter then gets a fresh empty list while the
            // field stays null until processHistory creates it.
            searchHistory = (ArrayList) StorageHelper.getPersistentInfo("search_attempts_qs.dat", context);

            final ArrayList list = searchHistory == null ? new ArrayList() : searchHistory;

            listAdapter = new HTCSearchListAdapter(context, list);

            final Drawable del_x =  context.getResources().getDrawable(ResourceHelper.getDrawableId("clear_search_text_rest"));
            final Drawable clickedBackground = context.getResources().getDrawable(ResourceHelper.getDrawableId("common_normal_divider"));

            // initCustomHtcViews is looked up by this exact 12-parameter signature, so the
            // argument array must keep the same order and types.
            final Class<?> c = Class.forName("com.qo.android.dialogs.htc.HtcSearchDialog");
            final Class[] signature = {View.class, View.class, Activity.class, ImageButton.class, ImageButton.class, ImageButton.class, ArrayList.class, boolean.class, HTCSearchListAdapter.class, Drawable.class, Drawable.class, BaseSearchBar.class};
            final Method initMethod = c.getDeclaredMethod("initCustomHtcViews", signature);
            final Object htcSearch = c.getConstructor().newInstance();

            final View searchFields = findViewById(ResourceHelper.getViewId("dlg_search_edit_field"));
            listView = findViewById(ResourceHelper.getViewId("dlg_search_list_view"));

            final Object[] args = {searchFields, listView, context, searchBtn, nextBtn, prevBtn, searchHistory, isHighDpi(), listAdapter, del_x, clickedBackground, this};
            // The returned array holds the text field, previous, next and search buttons in that
            // order, and these replace the fields set earlier.
            final View[] views = (View[]) initMethod.invoke(htcSearch, args);

            txtField = (EditText) views[0];
            prevBtn = (ImageButton) views[1];
            nextBtn = (ImageButton) views[2];
            searchBtn = (ImageButton) views[3];
            txtField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    turnOnSearchBar(true);
                }
            });

            // Filters once at the end so the list matches the initial text; any exception above is
            // logged and leaves later fields unset.
            applyFilter();
        } catch (final Exception e) {
            Log.error(e);
        }
    }

    @Override
    public void onOptionsMenuClosed(final Menu menu) {

    }

    @Override
    protected void processAfterTextChanged(final Editable s) {

        // Empty text disables the search button; non-empty text enables and shows it and allows a
        // progress dialog again.
        if (s.length() == 0 ) {
            disableButton(searchBtn);
        } else {
            enableButton(searchBtn);
            searchBtn.setVisibility(View.VISIBLE);
            progressEnabled = true;
        }

        applyFilter();
    }

    @Override
    protected void processHistory(final String content) {
        // The history is created on first use when none was loaded.
        if (searchHistory == null) {
            searchHistory = new ArrayList();
        }

        // New strings are added both to the history and to the adapter; a duplicate, ignoring
        // case, changes neither.
        if (!isInHistory(content)) {
            searchHistory.add(content);
            try {
                if (listAdapter != null) {
                    listAdapter.addItem(content);
                }
            } catch (final Exception e) {
                Log.error(e);
            }
        }

        // Redraws the list; if the list view was never set, the resulting exception is logged
        // instead of thrown.
        try {
            listView.postInvalidate();
        } catch (final Exception e) {
            Log.error(e);
        }
    }

    @Override
    public void show() {
        // The flag is set before the base show runs.
        listShowing = true;
        super.show();
    }

}
