package com.qo.android.quickword.search;

import android.view.View;

import unnamed.KeyboardHelper;
import unnamed.ReplaceBarDialog;

/**
 * Replace button. It hides the keyboard, then replaces the current match through the static
 * replaceCurrent.
 */
public class QWReplaceBar$6
  implements View.OnClickListener
{
  private ReplaceBarDialog replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$6(ReplaceBarDialog paramReplaceBarDialog, KeyboardHelper paramKeyboardHelper)
  {
    replaceBar = paramReplaceBarDialog;
    keyHelper = paramKeyboardHelper;
  }
  
  @Override
  public void onClick(View paramView)
  {
    KeyboardHelper.hideKeyboard(paramView);
    ReplaceBarDialog.replaceCurrent(replaceBar);
  }
}
