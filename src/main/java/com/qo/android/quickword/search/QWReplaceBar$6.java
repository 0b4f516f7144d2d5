package com.qo.android.quickword.search;

import android.view.View;

import unnamed.KeyboardHelper;

/**
 * Replace button. It hides the keyboard, then replaces the current match through the static
 * replaceCurrent.
 */
public class QWReplaceBar$6
  implements View.OnClickListener
{
  private QWReplaceBar replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$6(QWReplaceBar paramQWReplaceBar, KeyboardHelper paramKeyboardHelper)
  {
    replaceBar = paramQWReplaceBar;
    keyHelper = paramKeyboardHelper;
  }
  
  @Override
  public void onClick(View paramView)
  {
    KeyboardHelper.hideKeyboard(paramView);
    QWReplaceBar.replaceCurrent(replaceBar);
  }
}
