/*
 * Click handler for the underline checkbox: copies its checked state into a fresh
 * FontStyleSettings and into the tab's settings, then passes the fresh settings to the tab's
 * styleListener.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.view.View;

import unnamed.FontFormatTab;
import unnamed.FontStyleSettings;

public class FontUnderlineClickListener
  implements View.OnClickListener
{
  private FontFormatTab tab;
  
  public FontUnderlineClickListener(FontFormatTab tab)
  {
    this.tab = tab;
  }
  
  @Override
  public void onClick(View view)
  {
    FontStyleSettings styleSettings = FontFormatTab.newStyleSettings();
    styleSettings.underline = tab.underlineCheckBox.isChecked();
    tab.settings.underline = tab.underlineCheckBox.isChecked();
    tab.styleListener.apply(styleSettings);
  }
}
