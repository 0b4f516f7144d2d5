package com.qo.android.quickword.search;

import android.view.View;

import unnamed.KeyboardHelper;

/**
 * Find button. It hides the keyboard first, then runs find on the replace bar.
 */
public class QWReplaceBar$4
  implements View.OnClickListener
{
  private QWReplaceBar replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$4(QWReplaceBar paramQWReplaceBar, KeyboardHelper paramKeyboardHelper)
  {
    replaceBar = paramQWReplaceBar;
    keyHelper = paramKeyboardHelper;
  }
  
  @Override
  public void onClick(View paramView)
  {
    KeyboardHelper.hideKeyboard(paramView);
    replaceBar.find();
  }
}
