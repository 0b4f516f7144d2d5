package com.qo.android.quicksheet.dragtoolbox.control;

import unnamed.CellFormat;
import unnamed.CellFormatFilter;
import unnamed.QSFontFormatTabViewIniter;

public class QSFontFormatTabViewIniter$6
  implements CellFormatFilter
{
  private QSFontFormatTabViewIniter initer;

  public QSFontFormatTabViewIniter$6(QSFontFormatTabViewIniter initer)
  {
    this.initer = initer;
  }

  @Override
  public final boolean matches(CellFormat format)
  {
    // Matches italic formats. The controller writes italic from the italic button's checked state.
    return format.isItalic();
  }
}
