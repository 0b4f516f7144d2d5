/*
 * Click handler for the bold checkbox: copies its checked state into a fresh FontStyleSettings and
 * into the tab's settings, then passes the fresh settings to the tab's styleListener.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.view.View;

import unnamed.FontFormatTab;
import unnamed.FontStyleSettings;

public class FontBoldClickListener
  implements View.OnClickListener
{
  private FontFormatTab tab;
  
  public FontBoldClickListener(FontFormatTab tab)
  {
    this.tab = tab;
  }
  
  @Override
  public void onClick(View view)
  {
    FontStyleSettings styleSettings = FontFormatTab.newStyleSettings();
    styleSettings.bold = tab.boldCheckBox.isChecked();
    tab.settings.bold = tab.boldCheckBox.isChecked();
    tab.styleListener.apply(styleSettings);
  }
}
