package com.qo.android.quicksheet.dragtoolbox.control;

import android.view.View;

class QSFontFormatTabView$13
  implements View.OnClickListener
{
  private QSFontFormatTabView view;

  QSFontFormatTabView$13(QSFontFormatTabView view)
  {
    this.view = view;
  }

  @Override
  public void onClick(View v)
  {
    if (this.view.actionListener == null)
      return;
    // The highlight swatch is cleared before the listener applies a fill of 0.
    this.view.resetHighlight();
    this.view.actionListener.onNoFillRequested();
  }
}
