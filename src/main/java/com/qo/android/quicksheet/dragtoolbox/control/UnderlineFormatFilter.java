/*
 * Matches cells with any underline. Every nonzero underline type matches the same way, and 0 is
 * taken as none.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import unnamed.CellFormat;
import unnamed.CellFormatFilter;
import unnamed.QSFontFormatTabViewIniter;

public class UnderlineFormatFilter
  implements CellFormatFilter
{
  private QSFontFormatTabViewIniter initer;

  public UnderlineFormatFilter(QSFontFormatTabViewIniter initer)
  {
    this.initer = initer;
  }

  @Override
  public final boolean matches(CellFormat format)
  {
    return format.getUnderlineType() != 0;
  }
}
