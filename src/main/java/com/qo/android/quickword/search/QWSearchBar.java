package com.qo.android.quickword.search;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.search.BaseSearchBar;
import com.qo.android.quickword.PageControl;
import com.qo.android.quickword.Quickword;

import unnamed.SearchController;

/**
 * Document search bar. Search mode on the shared SearchController is switched on at construction
 * and off again in onCloseSearch.
 */
public class QWSearchBar
  extends BaseSearchBar
{
  private int bottomYCoordinate = 0;
  private PageControl pageControl;
  private SearchController searchController;
  
  public QWSearchBar(Activity paramActivity, PageControl paramPageControl, CharSequence paramCharSequence)
  {
    super(paramActivity, paramCharSequence);
    pageControl = paramPageControl;
    searchController = Quickword.getInstance().getSearchController();
    searchController.setSearchMode(true);
    // Read-only documents hide the search-and-replace button (8 is GONE).
    if (paramPageControl.isReadOnly()) {
      searchReplaceBtn.setVisibility(8);
    }
  }
  
  public QWSearchBar(Context paramContext, PageControl paramPageControl, int paramInt)
  {
    super(paramContext, paramInt);
    pageControl = paramPageControl;
    searchController = Quickword.getInstance().getSearchController();
    searchController.setSearchMode(true);
    if (paramPageControl.isReadOnly()) {
      searchReplaceBtn.setVisibility(8);
    }
  }
  
  @Override
  protected final void onCloseSearch()
  {
    searchController.setSearchMode(false);
    super.onCloseSearch();
  }
  
  @Override
  public final void onResultCountChanged(int paramInt)
  {
    boolean bool = false;
    // Any nonzero count enables replace, and zero disables it.
    if (paramInt != 0) {
      bool = true;
    }
    replaceBtn.setEnabled(bool);
  }
  
  @Override
  public final boolean dismissResults()
  {
    return hideResults();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    // With focus off the field, D-pad down/up (20/19) scroll the page.
    if (!txtField.isFocused())
    {
      int i = paramKeyEvent.getKeyCode();
      if (i == 20)
      {
        if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
          pageControl.scrollDown();
        }
        return true;
      }
      if (i == 19)
      {
        if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
          pageControl.scrollUp();
        }
        return true;
      }
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  @Override
  protected int getSearchBarBottomYCoordinate(Activity paramActivity)
  {
    // For example, a content top of 100 and a field height of 40 give 150. An open replace row
    // adds another 50, giving 200.
    int i = ((Quickword)paramActivity).getContentTop() + txtField.getHeight() + 10;
    int j = replaceLayout.getVisibility() == 0 ? txtField.getHeight() + 10 : 0;
    bottomYCoordinate = j + i;
    return bottomYCoordinate;
  }
  
  @Override
  public boolean onMenuItemSelected(int paramInt, MenuItem paramMenuItem)
  {
    // Find just closes the bar and reports the item unhandled. Change view closes the bar and then
    // lets the activity handle the item.
    if (paramMenuItem.getItemId() == ResourceHelper.getMenuItemId("menu_quickword_find"))
    {
      dismiss();
      return false;
    }
    if (paramMenuItem.getItemId() == ResourceHelper.getMenuItemId("menu_quickword_change_view"))
    {
      dismiss();
      return getOwnerActivity().onOptionsItemSelected(paramMenuItem);
    }
    return getOwnerActivity().onOptionsItemSelected(paramMenuItem);
  }
  
  @Override
  protected void processSearch(boolean paramBoolean, String paramString)
  {
    onSearchStarted();
    // Hidden navigation buttons mean no search has run yet for this text
    boolean bool = nextBtn.getVisibility() == 8;
    txtField.getHeight();
    if (replaceLayout.getVisibility() == 0) {
      txtField.getHeight();
    }
    // A fresh search runs first. After that, a true flag steps forward and a false flag steps
    // back.
    if (bool) {
      searchController.search(paramString);
    } else if (!paramBoolean) {
      searchController.findPrevious();
    } else {
      searchController.findNext();
    }
  }
  
  @Override
  protected void searchAndReplace(String paramString1, String paramString2)
  {
    searchController.replace(paramString1, paramString2);
  }
  
  @Override
  protected void searchAndReplaceAll(String paramString1, String paramString2)
  {
    // Hiding navigation makes the next processSearch start a new search instead of stepping.
    prevBtn.setVisibility(8);
    nextBtn.setVisibility(8);
    searchBtn.setVisibility(0);
    searchController.replaceAll(paramString1, paramString2);
  }
  
  @Override
  protected void setBackgroundColor()
  {
    findViewById(ResourceHelper.getViewId("dlg_search_layout")).setBackgroundColor(getContext().getResources().getColor(ResourceHelper.getColorId("QW_background")));
  }
  
  @Override
  protected void setSearchFieldHeight(int paramInt) {}
}
