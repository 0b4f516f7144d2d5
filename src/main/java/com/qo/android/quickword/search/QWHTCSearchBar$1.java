package com.qo.android.quickword.search;

import android.view.View;

/**
 * Tapping the search field marks the results as shown on the bar.
 */
class QWHTCSearchBar$1
  implements View.OnClickListener
{
  private QWHTCSearchBar searchBar;
  
  QWHTCSearchBar$1(QWHTCSearchBar paramQWHTCSearchBar)
  {
    searchBar = paramQWHTCSearchBar;
  }
  
  @Override
  public void onClick(View paramView)
  {
    searchBar.resultsShown = true;
  }
}
