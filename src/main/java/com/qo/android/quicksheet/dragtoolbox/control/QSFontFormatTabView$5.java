package com.qo.android.quicksheet.dragtoolbox.control;

import android.view.View;

import unnamed.FormatActionListener;

class QSFontFormatTabView$5
  implements View.OnClickListener
{
  private QSFontFormatTabView view;

  QSFontFormatTabView$5(QSFontFormatTabView view)
  {
    this.view = view;
  }

  @Override
  public void onClick(View v)
  {
    if (this.view.actionListener == null)
      return;
    // The checked state is not passed on, because the controller reads every toggle again itself.
    FormatActionListener listener = this.view.actionListener;
    this.view.boldButton.isChecked();
    listener.onBoldRequested();
  }
}
