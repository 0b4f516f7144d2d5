/*
 * Extends the word-processor search bar with a stored history of past search strings, shown as a
 * filterable list under the text field, and with a spinner dialog while a search runs. The
 * constructor loads the history in initViews. It then hands the views to a dialog class reached by
 * reflection and keeps the text field and buttons that class returns. Each new string is added
 * once, ignoring case, to both the history and the list adapter, and dismiss writes the history
 * back to storage. The resultsShown and showProgress flags are shared by the key, touch and
 * lifecycle callbacks to steer keyboard and progress handling.
 */
package com.qo.android.quickword.search;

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
import com.qo.android.quickword.PageControl;
import com.qo.android.quickword.Quickword;
import com.qo.logger.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DeviceFlags;
import unnamed.KeyboardUtils;
import unnamed.ProgressDismissTask;

public class QWHTCSearchBar
  extends QWSearchBar
{
  /**
   * Past search strings. This is null when nothing was stored, until processHistory first creates
   * it. When storage returned a list, the adapter is built on this same list object.
   */
  private ArrayList searchAttempts;
  private HTCSearchListAdapter searchListAdapter;
  public ProgressDialog progressDialog;
  private View searchListView;
  /**
   * Decides whether onSearchStarted opens the progress dialog. It is cleared when the bar is
   * hidden and set again whenever the field holds non-empty text.
   */
  private boolean showProgress = true;
  /**
   * Package-private so that FieldClickListener can set it when the field is tapped.
   */
  boolean resultsShown = false;
  private Context context;
  
  /**
   * Setup runs in a fixed order: window flags before any content, then the views, then
   * postViewsInit. An exception is logged and skips the steps after it.
   */
  public QWHTCSearchBar(Quickword quickword, PageControl pageControl, CharSequence title)
  {
    super(quickword, pageControl, ResourceHelper.getStyleId("Theme_SearchBar"));
    context = quickword;
    try
    {
      initActivity(quickword, title);
      initViews(quickword);
      postViewsInit();
      return;
    }
    catch (Exception e)
    {
      Log.error(e);
    }
  }
  
  /**
   * Synchronized so that additions to the adapter are serialized. It does nothing while the
   * adapter has not been created.
   */
  private synchronized void addToListAdapter(String attempt)
  {
    try
    {
      if (searchListAdapter != null) {
        searchListAdapter.addItem(attempt);
      }
      return;
    }
    catch (Exception e)
    {
      Log.error(e);
    }
  }
  
  /**
   * Linear scan that ignores case, so "Word" and "word" count as the same attempt. Requires
   * searchAttempts to be non-null.
   */
  private boolean containsAttempt(String attempt)
  {
    int count = searchAttempts.size();
    for (int i = 0; i < count; i++) {
      if (((String)searchAttempts.get(i)).equalsIgnoreCase(attempt)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Runs only when there is history. It passes the current field text to the reflective dialog's
   * filter for the list view, then shows the list when both the history and the adapter have
   * items. A reflection failure is logged, and the visibility check still runs.
   */
  private void applySearchFilter()
  {
    if ((searchAttempts != null) && (searchAttempts.size() > 0))
    {
      String filterText = txtField.getText().toString();
      try
      {
        // The HTC dialog class is only present on HTC builds, so it is reached via reflection
        Class dialogClass = Class.forName("com.qo.android.dialogs.htc.HtcSearchDialog");
        Method setTextFilter = dialogClass.getDeclaredMethod("setTextFilter", new Class[] { View.class, String.class });
        Object dialog = dialogClass.getConstructor(new Class[0]).newInstance(new Object[0]);
        setTextFilter.invoke(dialog, new Object[] { searchListView, filterText });
      }
      catch (Exception e)
      {
        Log.error(e);
      }
      if ((searchAttempts.size() > 0) && (searchListAdapter.getCount() > 0)) {
        searchListView.setVisibility(View.VISIBLE);
      }
    }
  }
  
  @Override
  public final int getPreferredHeight()
  {
    // For example, a 40-pixel field gives a preferred height of 80.
    return txtField.getHeight() * 2;
  }
  
  @Override
  protected final void initActivity(Activity activity, CharSequence title)
  {
    // Window features can only be requested before content is set, so this runs ahead of the
    // superclass setup.
    if (DeviceFlags.hasHTCProgressBar)
    {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    super.initActivity(activity, title);
  }
  
  @Override
  public final void onHidden()
  {
    super.onHidden();
    // Later searches open no progress dialog until processAfterTextChanged sees text again.
    showProgress = false;
  }
  
  @Override
  public final boolean hideResults()
  {
    if (searchListView != null) {
      searchListView.setVisibility(View.GONE);
    }
    resultsShown = false;
    return super.hideResults();
  }
  
  @Override
  protected final boolean dispatchListTouch(MotionEvent event)
  {
    // Touches reach the list only while it is visible. Otherwise the default path handles them.
    if ((searchListView == null) || (searchListView.getVisibility() != View.VISIBLE)) {
      return super.dispatchListTouch(event);
    }
    // The list is visible here, so the touch goes to the list handler.
    return super.handleListTouch(event);
  }
  
  @Override
  public final boolean onCloseResults()
  {
    if (searchListView != null) {
      searchListView.setVisibility(View.GONE);
    }
    resultsShown = false;
    return super.onCloseResults();
  }
  
  @Override
  public final void onSearchStarted()
  {
    super.onSearchStarted();
    if (showProgress)
    {
      // The message comes from a string resource, formatted with the current field text as its
      // single argument.
      String message = context.getString(ResourceHelper.getStringId("searching_for_x_please_wait"), new Object[] { txtField.getText().toString() });
      progressDialog = new ProgressDialog(context, ResourceHelper.getStyleId("Theme_HTC_Panel"));
      progressDialog.setMessage(message);
      progressDialog.setIndeterminate(true);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.show();
    }
  }
  
  @Override
  public void dismiss()
  {
    // History is saved only when it is non-empty, so an empty list never overwrites what is
    // already stored.
    if ((searchAttempts != null) && (searchAttempts.size() > 0)) {
      StorageHelper.storePersistentInfo("search_attempts_qw.dat", context, searchAttempts);
    }
    super.dismiss();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean handled = true;
    // Without a menu key in the bar, MENU is consumed here. D-pad up/down are swallowed while the
    // field lacks focus.
    if (!DeviceFlags.hasMenuInSearchBar)
    {
      int keyCode = event.getKeyCode();
      if (keyCode == KeyEvent.KEYCODE_MENU)
      {
        if (resultsShown)
        {
          resultsShown = true;
          KeyboardUtils.toggleSoftInput(txtField);
        }
        // MENU is reported as handled whether or not the keyboard was toggled, so it never reaches
        // the base class.
        return handled;
      }
      if ((!txtField.isFocused()) && ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_UP))) {
        return handled;
      }
    }
    // BACK closes the whole bar.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      // The flag is reset before dismiss, which also saves the history.
      resultsShown = false;
      dismiss();
    }
    else
    {
      handled = super.dispatchKeyEvent(event);
    }
    return handled;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    // A move gesture hides the soft keyboard.
    if (event.getAction() == MotionEvent.ACTION_MOVE)
    {
      resultsShown = false;
      KeyboardUtils.hideSoftInput(getWindow());
    }
    // While the list is gone, only the bar area receives touches.
    if (searchListView.getVisibility() == View.GONE) {
      handled = super.dispatchBarTouch(event);
    } else {
      handled = super.dispatchTouchEvent(event);
    }
    return handled;
  }
  
  @Override
  public final void scheduleProgressDismiss()
  {
    super.scheduleProgressDismiss();
    // With a dialog open, the dismiss task runs 1500 ms later on a timer thread. The timer is
    // cancelled in finally, so its thread stops even if the task throws.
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
  
  @Override
  protected void initViews(Context context)
  {
    try
    {
      // Null when nothing was stored. In that case the adapter gets a fresh empty list while
      // searchAttempts stays null.
      searchAttempts = ((ArrayList)StorageHelper.getPersistentInfo("search_attempts_qw.dat", context));
      ArrayList adapterItems = searchAttempts == null ? new ArrayList() : searchAttempts;
      searchListAdapter = new HTCSearchListAdapter(context, adapterItems);
      Drawable clearDrawable = context.getResources().getDrawable(ResourceHelper.getDrawableId("clear_search_text_rest"));
      Drawable dividerDrawable = context.getResources().getDrawable(ResourceHelper.getDrawableId("common_normal_divider"));
      // The HTC dialog builds the custom views and hands back the text field and buttons
      Class dialogClass = Class.forName("com.qo.android.dialogs.htc.HtcSearchDialog");
      Method initCustomHtcViews = dialogClass.getDeclaredMethod("initCustomHtcViews", new Class[] { View.class, View.class, Activity.class, ImageButton.class, ImageButton.class, ImageButton.class, ArrayList.class, Boolean.TYPE, HTCSearchListAdapter.class, Drawable.class, Drawable.class, BaseSearchBar.class });
      Object dialog = dialogClass.getConstructor(new Class[0]).newInstance(new Object[0]);
      View editField = findViewById(ResourceHelper.getViewId("dlg_search_edit_field"));
      searchListView = findViewById(ResourceHelper.getViewId("dlg_search_list_view"));
      // The returned array has a fixed order: text field, previous, next, search. These views
      // replace the fields that were passed in.
      View[] customViews = (View[])initCustomHtcViews.invoke(dialog, new Object[] { editField, searchListView, context, searchBtn, nextBtn, prevBtn, searchAttempts, Boolean.valueOf(isHighDpi()), searchListAdapter, clearDrawable, dividerDrawable, this });
      txtField = ((EditText)customViews[0]);
      prevBtn = ((ImageButton)customViews[1]);
      nextBtn = ((ImageButton)customViews[2]);
      searchBtn = ((ImageButton)customViews[3]);
      txtField.setOnClickListener(new FieldClickListener(this));
      // Filters the list against whatever text the new field starts with.
      applySearchFilter();
      return;
    }
    catch (Exception e)
    {
      Log.error(e);
    }
  }
  
  @Override
  public void onOptionsMenuClosed(Menu menu) {}
  
  @Override
  protected void processAfterTextChanged(Editable text)
  {
    // Empty text disables the search button but still refilters, so the list matches the cleared
    // field.
    if (text.length() == 0)
    {
      disableButton(searchBtn);
      applySearchFilter();
      return;
    }
    enableButton(searchBtn);
    searchBtn.setVisibility(View.VISIBLE);
    // Typing re-arms the progress dialog after onHidden has cleared it.
    showProgress = true;
    applySearchFilter();
  }
  
  @Override
  protected void processHistory(String text)
  {
    // Created on first use when storage supplied no history.
    if (searchAttempts == null) {
      searchAttempts = new ArrayList();
    }
    // Duplicates are judged ignoring case, so a string that differs only in letter case is not
    // added again.
    if (!containsAttempt(text))
    {
      searchAttempts.add(text);
      addToListAdapter(text);
    }
    try
    {
      // postInvalidate may be called from any thread and schedules a redraw of the list.
      searchListView.postInvalidate();
      return;
    }
    catch (Exception e)
    {
      Log.error(e);
    }
  }
  
  @Override
  public void show()
  {
    // Set before super.show so that callbacks during showing see the results as shown.
    resultsShown = true;
    super.show();
  }

  /**
   * Marks the results as shown whenever the text field is tapped.
   */
  static class FieldClickListener
    implements View.OnClickListener
  {
    private QWHTCSearchBar searchBar;

    FieldClickListener(QWHTCSearchBar searchBar)
    {
      this.searchBar = searchBar;
    }

    @Override
    public void onClick(View view)
    {
      searchBar.resultsShown = true;
    }
  }
}
