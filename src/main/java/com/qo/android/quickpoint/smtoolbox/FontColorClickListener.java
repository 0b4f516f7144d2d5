/*
 * When the tab has a color picker, opens it in palette mode with the color view's current color
 * selected, after removing other color change listeners and adding the tab as listener.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.view.View;

import unnamed.ColorPickerMode;
import unnamed.FontFormatTab;

public class FontColorClickListener
  implements View.OnClickListener
{
  private FontFormatTab tab;
  
  public FontColorClickListener(FontFormatTab tab)
  {
    this.tab = tab;
  }
  
  @Override
  public void onClick(View view)
  {
    if (tab.colorPicker != null)
    {
      tab.colorPicker.removeAllColorChangeListeners();
      tab.colorPicker.addColorChangeListener(tab);
      tab.colorPicker.setColorPickerMode(ColorPickerMode.PALETTE_MODE);
      tab.colorPicker.setColorPickerSelectedColorNoNotify(tab.colorView.getColor());
      tab.colorPicker.showColorPicker();
    }
  }
}
