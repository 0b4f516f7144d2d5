package com.qo.android.quickword.search;

import android.view.View;

import unnamed.KeyboardHelper;
import unnamed.ReplaceBarDialog;

/**
 * Previous button. It hides the keyboard, then steps back only when the find field has text. Empty
 * text leaves the search where it is.
 */
public class QWReplaceBar$3
  implements View.OnClickListener
{
  private ReplaceBarDialog replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$3(ReplaceBarDialog paramReplaceBarDialog, KeyboardHelper paramKeyboardHelper)
  {
    replaceBar = paramReplaceBarDialog;
    keyHelper = paramKeyboardHelper;
  }
  
  @Override
  public void onClick(View paramView)
  {
    KeyboardHelper.hideKeyboard(paramView);
    ReplaceBarDialog localReplaceBar = replaceBar;
    String str = localReplaceBar.findField.getText().toString();
    if ((str != null) && (str.length() != 0)) {
      localReplaceBar.searchController.findPrevious();
    }
  }
}
