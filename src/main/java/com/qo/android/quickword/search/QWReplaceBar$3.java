package com.qo.android.quickword.search;

import android.view.View;

import unnamed.KeyboardHelper;

/**
 * Previous button. It hides the keyboard, then steps back only when the find field has text. Empty
 * text leaves the search where it is.
 */
public class QWReplaceBar$3
  implements View.OnClickListener
{
  private QWReplaceBar replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$3(QWReplaceBar paramQWReplaceBar, KeyboardHelper paramKeyboardHelper)
  {
    replaceBar = paramQWReplaceBar;
    keyHelper = paramKeyboardHelper;
  }
  
  @Override
  public void onClick(View paramView)
  {
    KeyboardHelper.hideKeyboard(paramView);
    QWReplaceBar localReplaceBar = replaceBar;
    String str = localReplaceBar.findField.getText().toString();
    if ((str != null) && (str.length() != 0)) {
      localReplaceBar.searchController.findPrevious();
    }
  }
}
