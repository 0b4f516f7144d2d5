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

import unnamed.DeviceFlags;
import unnamed.KeyboardUtils;
import unnamed.ProgressDismissTask;

/**
 * Search bar for HTC builds. It keeps a search history, persisted in search_attempts_qw.dat, and
 * shows it as a filtered list under the field.
 */
public class QWHTCSearchBar
  extends QWSearchBar
{
  /**
   * This is null until history is loaded or the first search is recorded. It holds Strings that
   * are unique ignoring case.
   */
  private ArrayList searchAttempts;
  private HTCSearchListAdapter searchListAdapter;
  public ProgressDialog progressDialog;
  private View searchListView;
  private boolean showProgress = true;
  boolean resultsShown = false;
  private Context context;
  
  /**
   * Setup failures are only logged, so the bar can exist with views that were never assigned.
   */
  public QWHTCSearchBar(Quickword paramQuickword, PageControl paramPageControl, CharSequence paramCharSequence)
  {
    super(paramQuickword, paramPageControl, ResourceHelper.getStyleId("Theme_SearchBar"));
    context = paramQuickword;
    try
    {
      initActivity(paramQuickword, paramCharSequence);
      initViews(paramQuickword);
      postViewsInit();
      return;
    }
    catch (Exception localException)
    {
      Log.error(localException);
    }
  }
  
  /**
   * Adds one history entry to the list. It is skipped when the adapter was never created, and
   * adapter errors are only logged.
   */
  private synchronized void addToListAdapter(String paramString)
  {
    try
    {
      if (searchListAdapter != null) {
        searchListAdapter.addItem(paramString);
      }
      return;
    }
    catch (Exception localException)
    {
      Log.error(localException);
    }
  }
  
  /**
   * The match ignores case, so "Word" and "word" count as one entry. Callers must ensure
   * searchAttempts is non-null.
   */
  private boolean containsAttempt(String paramString)
  {
    int j = searchAttempts.size();
    for (int i = 0; i < j; i++) {
      if (((String)searchAttempts.get(i)).equalsIgnoreCase(paramString)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Filters the history list by the current field text. The list is shown only when history exists
   * and some entries match. With no history this does nothing.
   */
  private void applySearchFilter()
  {
    if ((searchAttempts != null) && (searchAttempts.size() > 0))
    {
      String str = txtField.getText().toString();
      try
      {
        // The HTC dialog class is only present on HTC builds, so it is reached via reflection
        Class localClass = Class.forName("com.qo.android.dialogs.htc.HtcSearchDialog");
        Method localMethod = localClass.getDeclaredMethod("setTextFilter", new Class[] { View.class, String.class });
        Object localObject = localClass.getConstructor(new Class[0]).newInstance(new Object[0]);
        localMethod.invoke(localObject, new Object[] { searchListView, str });
      }
      catch (Exception localException)
      {
        Log.error(localException);
      }
      if ((searchAttempts.size() > 0) && (searchListAdapter.getCount() > 0)) {
        searchListView.setVisibility(0);
      }
    }
  }
  
  @Override
  public final int getPreferredHeight()
  {
    // Twice the field height, which is 0 until the field has been laid out.
    return txtField.getHeight() * 2;
  }
  
  @Override
  protected final void initActivity(Activity paramActivity, CharSequence paramCharSequence)
  {
    // 1024 is FLAG_FULLSCREEN and feature 1 is FEATURE_NO_TITLE. Window features can only be
    // requested before content is set, so this runs ahead of the superclass setup.
    if (DeviceFlags.hasHTCProgressBar)
    {
      getWindow().setFlags(1024, 1024);
      requestWindowFeature(1);
    }
    super.initActivity(paramActivity, paramCharSequence);
  }
  
  @Override
  public final void onHidden()
  {
    super.onHidden();
    // No progress dialog appears until the text changes again, which resets the flag.
    showProgress = false;
  }
  
  @Override
  public final boolean hideResults()
  {
    if (searchListView != null) {
      searchListView.setVisibility(8);
    }
    resultsShown = false;
    return super.hideResults();
  }
  
  @Override
  protected final boolean dispatchListTouch(MotionEvent paramMotionEvent)
  {
    // Touches reach the list only while it is visible (0). Otherwise the default path handles
    // them.
    if ((searchListView == null) || (searchListView.getVisibility() != 0)) {
      return super.dispatchListTouch(paramMotionEvent);
    }
    return super.handleListTouch(paramMotionEvent);
  }
  
  @Override
  public final boolean onCloseResults()
  {
    if (searchListView != null) {
      searchListView.setVisibility(8);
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
      // A new dialog showing the current query is created on every search start.
      String str = context.getString(ResourceHelper.getStringId("searching_for_x_please_wait"), new Object[] { txtField.getText().toString() });
      progressDialog = new ProgressDialog(context, ResourceHelper.getStyleId("Theme_HTC_Panel"));
      progressDialog.setMessage(str);
      progressDialog.setIndeterminate(true);
      progressDialog.setProgressStyle(0);
      progressDialog.show();
    }
  }
  
  @Override
  public void dismiss()
  {
    Context localContext = context;
    // History is written only when non-empty, so an empty list leaves the stored file as it was.
    if ((searchAttempts != null) && (searchAttempts.size() > 0)) {
      StorageHelper.storePersistentInfo("search_attempts_qw.dat", localContext, searchAttempts);
    }
    super.dismiss();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    boolean bool1 = true;
    // Without a menu key in the bar, MENU (82) is consumed here. D-pad up/down (19/20) are
    // swallowed while the field lacks focus.
    if (!DeviceFlags.hasMenuInSearchBar)
    {
      int i = paramKeyEvent.getKeyCode();
      if (i == 82)
      {
        if (resultsShown)
        {
          resultsShown = true;
          KeyboardUtils.toggleSoftInput(txtField);
        }
        return bool1;
      }
      if ((!txtField.isFocused()) && ((i == 20) || (i == 19))) {
        return bool1;
      }
    }
    // BACK (4) closes the whole bar.
    if (paramKeyEvent.getKeyCode() == 4)
    {
      resultsShown = false;
      dismiss();
    }
    else
    {
      bool1 = super.dispatchKeyEvent(paramKeyEvent);
    }
    return bool1;
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean bool = false;
    // A move gesture (ACTION_MOVE, 2) hides the soft keyboard.
    if (paramMotionEvent.getAction() == 2)
    {
      resultsShown = false;
      KeyboardUtils.hideSoftInput(getWindow());
    }
    // While the list is gone (8), only the bar area receives touches.
    if (searchListView.getVisibility() == 8) {
      bool = super.dispatchBarTouch(paramMotionEvent);
    } else {
      bool = super.dispatchTouchEvent(paramMotionEvent);
    }
    return bool;
  }
  
  @Override
  public final void scheduleProgressDismiss()
  {
    super.scheduleProgressDismiss();
    if (progressDialog != null) {
      // The dismiss task runs 1500 ms later on a new Timer thread, not the UI thread.
      new Timer().schedule(new ProgressDismissTask(this), 1500L);
    }
  }
  
  @Override
  protected void initViews(Context paramContext)
  {
    try
    {
      // Stored history may be absent. The adapter then gets a fresh empty list while
      // searchAttempts stays null.
      searchAttempts = ((ArrayList)StorageHelper.getPersistentInfo("search_attempts_qw.dat", paramContext));
      ArrayList localArrayList = searchAttempts == null ? new ArrayList() : searchAttempts;
      searchListAdapter = new HTCSearchListAdapter(paramContext, localArrayList);
      Drawable localDrawable1 = paramContext.getResources().getDrawable(ResourceHelper.getDrawableId("clear_search_text_rest"));
      Drawable localDrawable2 = paramContext.getResources().getDrawable(ResourceHelper.getDrawableId("common_normal_divider"));
      // The HTC dialog builds the custom views and hands back the text field and buttons
      Class localClass = Class.forName("com.qo.android.dialogs.htc.HtcSearchDialog");
      Method localMethod = localClass.getDeclaredMethod("initCustomHtcViews", new Class[] { View.class, View.class, Activity.class, ImageButton.class, ImageButton.class, ImageButton.class, ArrayList.class, Boolean.TYPE, HTCSearchListAdapter.class, Drawable.class, Drawable.class, BaseSearchBar.class });
      Object localObject = localClass.getConstructor(new Class[0]).newInstance(new Object[0]);
      View localView = findViewById(ResourceHelper.getViewId("dlg_search_edit_field"));
      searchListView = findViewById(ResourceHelper.getViewId("dlg_search_list_view"));
      // The returned array has a fixed order: field, previous, next, search button. These replace
      // the fields passed in.
      View[] arrayOfView = (View[])localMethod.invoke(localObject, new Object[] { localView, searchListView, paramContext, searchBtn, nextBtn, prevBtn, searchAttempts, Boolean.valueOf(isHighDpi()), searchListAdapter, localDrawable1, localDrawable2, this });
      txtField = ((EditText)arrayOfView[0]);
      prevBtn = ((ImageButton)arrayOfView[1]);
      nextBtn = ((ImageButton)arrayOfView[2]);
      searchBtn = ((ImageButton)arrayOfView[3]);
      txtField.setOnClickListener(new FieldClickListener(this));
      // Filters once so the list matches the initial field text.
      applySearchFilter();
      return;
    }
    catch (Exception localException)
    {
      Log.error(localException);
    }
  }
  
  @Override
  public void onOptionsMenuClosed(Menu paramMenu) {}
  
  @Override
  protected void processAfterTextChanged(Editable paramEditable)
  {
    // Empty text disables the search button but still refilters the history. Non-empty text also
    // re-enables the progress dialog.
    if (paramEditable.length() == 0)
    {
      disableButton(searchBtn);
      applySearchFilter();
      return;
    }
    enableButton(searchBtn);
    searchBtn.setVisibility(0);
    showProgress = true;
    applySearchFilter();
  }
  
  @Override
  protected void processHistory(String paramString)
  {
    if (searchAttempts == null) {
      searchAttempts = new ArrayList();
    }
    // Case-insensitive duplicates are dropped, so the first spelling entered is the one kept.
    if (!containsAttempt(paramString))
    {
      searchAttempts.add(paramString);
      addToListAdapter(paramString);
    }
    try
    {
      // postInvalidate may be called off the UI thread. Errors here, including a null list view,
      // are only logged.
      searchListView.postInvalidate();
      return;
    }
    catch (Exception localException)
    {
      Log.error(localException);
    }
  }
  
  @Override
  public void show()
  {
    resultsShown = true;
    super.show();
  }

  /**
   * Tapping the search field marks the results as shown on the bar.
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
