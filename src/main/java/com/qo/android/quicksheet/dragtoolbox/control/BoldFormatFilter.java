/*
 * Matches cells whose font weight is exactly 700, the bold weight. Any other weight does not
 * match, heavier ones included.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import unnamed.CellFormat;
import unnamed.CellFormatFilter;
import unnamed.QSFontFormatTabViewIniter;

public class BoldFormatFilter
  implements CellFormatFilter
{
  private QSFontFormatTabViewIniter initer;

  public BoldFormatFilter(QSFontFormatTabViewIniter initer)
  {
    this.initer = initer;
  }

  @Override
  public final boolean matches(CellFormat format)
  {
    return format.getBoldWeight() == 700;
  }
}
