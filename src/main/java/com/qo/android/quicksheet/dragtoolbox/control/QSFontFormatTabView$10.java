package com.qo.android.quicksheet.dragtoolbox.control;

import android.view.View;

class QSFontFormatTabView$10
  implements View.OnClickListener
{
  private QSFontFormatTabView view;

  QSFontFormatTabView$10(QSFontFormatTabView view)
  {
    this.view = view;
  }

  @Override
  public void onClick(View v)
  {
    // Returns early when no action listener is attached.
    if (this.view.actionListener == null)
      return;
    this.view.subscriptButton.isChecked();
  }
}
