/*
 * Opens a single-choice dialog listing the tab's font sizes with the current size selected, and
 * hands the choice to a FontSizeChoiceListener. Before that, the current size text is matched
 * against the list and added through addCustomFontSize when absent.
 */
package com.qo.android.quickpoint.smtoolbox;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.qo.logger.Log;

import unnamed.FontFormatTab;
import unnamed.FontSizeChoiceListener;

public class FontSizeClickListener
  implements View.OnClickListener
{
  public final FontFormatTab tab;
  
  public FontSizeClickListener(FontFormatTab tab)
  {
    this.tab = tab;
  }
  
  @Override
  public void onClick(View view)
  {
    // The text must parse as a number, or NumberFormatException is thrown; sizes are compared as
    // Double, so "12" and "12.0" match.
    Double currentSize = new Double(tab.fontSizeText.getText().toString());
    boolean found = false;
    String[] sizes = tab.fontSizes;
    int count = sizes.length;
    for (int j = 0; j < count; j++) {
      if (new Double(sizes[j]).equals(currentSize))
      {
        found = true;
        break;
      }
    }
    if (!found) {
      FontFormatTab.addCustomFontSize(tab);
    }
    ArrayAdapter adapter = new ArrayAdapter(tab.context, 17367049, tab.fontSizes);
    adapter.setDropDownViewResource(17367049);
    new AlertDialog.Builder(tab.context).setSingleChoiceItems(adapter, FontFormatTab.indexOf(tab.fontSizes, (String)tab.fontSizeText.getText()), new FontSizeChoiceListener(this)).show();
    Log.verbose("TESTPOINT: Font Size dialog is opened [" + tab.fontSizeText.getText() + "]");
  }
}
