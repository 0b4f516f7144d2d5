package com.qo.android.quicksheet.dragtoolbox.control;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

import unnamed.FontSizeSelectListener;

public class QSFontFormatTabView$4
  implements View.OnClickListener
{
  public final QSFontFormatTabView view;
  public final List items;

  public QSFontFormatTabView$4(QSFontFormatTabView view, List items)
  {
    this.view = view;
    this.items = items;
  }

  @Override
  public void onClick(View v)
  {
    ArrayAdapter adapter = new ArrayAdapter(this.view.context, 17367049, this.items);
    adapter.setDropDownViewResource(17367049);
    // Preselects the item that equals the button's current font size text. If that text is not in
    // the list, index 0 is preselected.
    new AlertDialog.Builder(this.view.context).setSingleChoiceItems(adapter, this.items.contains(QSFontFormatTabView.getFontSizeText(this.view)) ? this.items.indexOf(QSFontFormatTabView.getFontSizeText(this.view)) : 0, new FontSizeSelectListener(this)).show();
  }
}
