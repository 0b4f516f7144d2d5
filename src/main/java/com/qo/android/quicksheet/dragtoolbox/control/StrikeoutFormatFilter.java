/*
 * Matches cells whose format reports struck-out text. The answer depends only on the format passed
 * to matches.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import unnamed.CellFormat;
import unnamed.CellFormatFilter;
import unnamed.QSFontFormatTabViewIniter;

public class StrikeoutFormatFilter
  implements CellFormatFilter
{
  private QSFontFormatTabViewIniter initer;

  public StrikeoutFormatFilter(QSFontFormatTabViewIniter initer)
  {
    this.initer = initer;
  }

  @Override
  public final boolean matches(CellFormat format)
  {
    return format.isStrikeout();
  }
}
