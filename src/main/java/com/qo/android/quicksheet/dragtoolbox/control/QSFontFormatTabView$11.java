package com.qo.android.quicksheet.dragtoolbox.control;

import android.view.View;

class QSFontFormatTabView$11
  implements View.OnClickListener
{
  private QSFontFormatTabView view;

  QSFontFormatTabView$11(QSFontFormatTabView view)
  {
    this.view = view;
  }

  @Override
  public void onClick(View v)
  {
    // This becomes the active button before the picker opens, so onColorChanged routes picks to
    // the font colour. The picker is seeded without notifying.
    this.view.activeColorButton = this.view.fontColorButton;
    if (this.view.colorPicker == null)
      return;
    this.view.colorPicker.setColorPickerMode(this.view.fontColorMode);
    this.view.colorPicker.setColorPickerSelectedColorNoNotify(this.view.fontColorButton.getColor());
    this.view.colorPicker.showColorPicker();
    QSFontFormatTabView.refreshDependents(this.view);
  }
}
