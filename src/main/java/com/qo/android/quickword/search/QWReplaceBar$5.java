package com.qo.android.quickword.search;

import android.view.View;

import unnamed.KeyboardHelper;

/**
 * Second find trigger, behaving like QWReplaceBar$4: hide the keyboard, then run find.
 */
public class QWReplaceBar$5
  implements View.OnClickListener
{
  private QWReplaceBar replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$5(QWReplaceBar paramQWReplaceBar, KeyboardHelper paramKeyboardHelper)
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
