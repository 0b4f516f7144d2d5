package com.qo.android.quickword.search;

import android.view.KeyEvent;
import android.widget.TextView;

import unnamed.KeyboardHelper;

/**
 * Editor actions in the replace bar. Action 3 (IME_ACTION_SEARCH) hides the keyboard and runs
 * find.
 */
public class QWReplaceBar$1
  implements TextView.OnEditorActionListener
{
  private QWReplaceBar replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$1(QWReplaceBar paramQWReplaceBar, KeyboardHelper paramKeyboardHelper)
  {
    replaceBar = paramQWReplaceBar;
    keyHelper = paramKeyboardHelper;
  }
  
  @Override
  public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramInt == 3)
    {
      KeyboardHelper.hideKeyboard(paramTextView);
      replaceBar.find();
      return true;
    }
    // NEXT (5) is consumed while the drawer is closed. All other actions fall through to default
    // handling.
    if ((paramInt == 5) && (!replaceBar.drawer.isOpen())) {
      return true;
    }
    return false;
  }
}
