/*
 * Matches cells whose format reports italic text. The answer depends only on the format passed to
 * matches.
 */
package com.qo.android.quicksheet.dragtoolbox.control;

import unnamed.CellFormat;
import unnamed.CellFormatFilter;
import unnamed.QSFontFormatTabViewIniter;

public class ItalicFormatFilter
  implements CellFormatFilter
{
  private QSFontFormatTabViewIniter initer;

  public ItalicFormatFilter(QSFontFormatTabViewIniter initer)
  {
    this.initer = initer;
  }

  @Override
  public final boolean matches(CellFormat format)
  {
    return format.isItalic();
  }
}
