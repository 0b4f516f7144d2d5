/*
 * Search bar for the word processor that routes find, next/previous, replace and replace-all to
 * the shared search controller taken from the Quickword instance. Both constructors switch the
 * controller into search mode, and onCloseSearch switches it back. D-pad keys scroll the page
 * while the text field lacks focus. Menu selections are forwarded to the owner activity. The
 * replace button is enabled according to the result count.
 */
package com.qo.android.quickword.search;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.search.BaseSearchBar;
import com.qo.android.quickword.PageControl;
import com.qo.android.quickword.Quickword;

import unnamed.SearchController;

public class QWSearchBar
  extends BaseSearchBar
{
  /**
   * Holds the last value computed by getSearchBarBottomYCoordinate.
   */
  private int bottomYCoordinate = 0;
  private PageControl pageControl;
  private SearchController searchController;
  
  public QWSearchBar(Activity activity, PageControl pageControl, CharSequence title)
  {
    super(activity, title);
    this.pageControl = pageControl;
    searchController = Quickword.getInstance().getSearchController();
    searchController.setSearchMode(true);
    // Read-only documents hide the search-and-replace button.
    if (pageControl.isReadOnly()) {
      searchReplaceBtn.setVisibility(View.GONE);
    }
  }
  
  /**
   * Theme-based constructor, used by the subclass. It does the same controller and read-only setup
   * as the other constructor.
   */
  public QWSearchBar(Context context, PageControl pageControl, int theme)
  {
    super(context, theme);
    this.pageControl = pageControl;
    searchController = Quickword.getInstance().getSearchController();
    searchController.setSearchMode(true);
    if (pageControl.isReadOnly()) {
      searchReplaceBtn.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected final void onCloseSearch()
  {
    searchController.setSearchMode(false);
    super.onCloseSearch();
  }
  
  @Override
  public final void onResultCountChanged(int count)
  {
    boolean enabled = false;
    // Any non-zero count, including a negative one, enables replace. Only zero disables it.
    if (count != 0) {
      enabled = true;
    }
    replaceBtn.setEnabled(enabled);
  }
  
  @Override
  public final boolean dismissResults()
  {
    // Dismissing results means the same as hiding them here.
    return hideResults();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // With focus off the field, D-pad down/up scroll the page.
    if (!txtField.isFocused())
    {
      int keyCode = event.getKeyCode();
      if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
      {
        // Only ACTION_DOWN scrolls. The matching ACTION_UP is also consumed, so neither event
        // reaches the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          pageControl.scrollDown();
        }
        return true;
      }
      if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
      {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          pageControl.scrollUp();
        }
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  protected int getSearchBarBottomYCoordinate(Activity activity)
  {
    // Example: a content top of 100 and a 40-pixel field give 150. A visible replace row adds
    // another 50, for 200.
    int fieldBottom = ((Quickword)activity).getContentTop() + txtField.getHeight() + 10;
    int replaceRowHeight = replaceLayout.getVisibility() == View.VISIBLE ? txtField.getHeight() + 10 : 0;
    bottomYCoordinate = replaceRowHeight + fieldBottom;
    return bottomYCoordinate;
  }
  
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    // Find closes the bar and returns false without forwarding. Change-view closes the bar and
    // then forwards. All other items are forwarded directly.
    if (item.getItemId() == ResourceHelper.getMenuItemId("menu_quickword_find"))
    {
      dismiss();
      return false;
    }
    if (item.getItemId() == ResourceHelper.getMenuItemId("menu_quickword_change_view"))
    {
      dismiss();
      return getOwnerActivity().onOptionsItemSelected(item);
    }
    return getOwnerActivity().onOptionsItemSelected(item);
  }
  
  @Override
  protected void processSearch(boolean forward, String text)
  {
    onSearchStarted();
    // Hidden navigation buttons mean no search has run yet for this text
    boolean isNewSearch = nextBtn.getVisibility() == View.GONE;
    txtField.getHeight();
    if (replaceLayout.getVisibility() == View.VISIBLE) {
      txtField.getHeight();
    }
    // Example: on the first press, with the navigation buttons gone, search(text) runs. Later
    // presses step backward or forward according to the forward flag.
    if (isNewSearch) {
      searchController.search(text);
    } else if (!forward) {
      searchController.findPrevious();
    } else {
      searchController.findNext();
    }
  }
  
  @Override
  protected void searchAndReplace(String text, String replacement)
  {
    searchController.replace(text, replacement);
  }
  
  @Override
  protected void searchAndReplaceAll(String text, String replacement)
  {
    // Hiding the navigation buttons makes the next processSearch treat the text as a new search.
    prevBtn.setVisibility(View.GONE);
    nextBtn.setVisibility(View.GONE);
    searchBtn.setVisibility(View.VISIBLE);
    searchController.replaceAll(text, replacement);
  }
  
  @Override
  protected void setBackgroundColor()
  {
    findViewById(ResourceHelper.getViewId("dlg_search_layout")).setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorId("QW_background")));
  }
  
  @Override
  protected void setSearchFieldHeight(int height) {}
}
