package com.qo.android.quickword.search;

import android.view.View;

import com.qo.logger.Log;

import unnamed.KeyboardHelper;

/**
 * Replace-all button. It runs find first, then replaces every match, but only when the find text
 * is non-empty. An empty replacement string is still accepted.
 */
public class QWReplaceBar$7
  implements View.OnClickListener
{
  private QWReplaceBar replaceBar;
  private KeyboardHelper keyHelper;
  
  public QWReplaceBar$7(QWReplaceBar paramQWReplaceBar, KeyboardHelper paramKeyboardHelper)
  {
    replaceBar = paramQWReplaceBar;
    keyHelper = paramKeyboardHelper;
  }
  
  @Override
  public void onClick(View paramView)
  {
    KeyboardHelper.hideKeyboard(paramView);
    replaceBar.find();
    QWReplaceBar localReplaceBar = replaceBar;
    String str1 = localReplaceBar.findField.getText().toString();
    String str2 = localReplaceBar.replaceField.getText().toString();
    if ((str1 != null) && (str1.length() != 0) && (str2 != null))
    {
      // Feature 5 is FEATURE_INDETERMINATE_PROGRESS, and -1 turns its spinner on.
      localReplaceBar.activity.getWindow().setFeatureInt(5, -1);
      localReplaceBar.searchController.replaceAll(str1, str2);
      Log.verbose("TESTPOINT: Replace all occured");
    }
  }
}
