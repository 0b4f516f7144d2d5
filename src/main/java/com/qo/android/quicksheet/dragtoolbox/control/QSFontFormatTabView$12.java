package com.qo.android.quicksheet.dragtoolbox.control;

import android.view.View;

class QSFontFormatTabView$12
  implements View.OnClickListener
{
  private QSFontFormatTabView view;

  QSFontFormatTabView$12(QSFontFormatTabView view)
  {
    this.view = view;
  }

  @Override
  public void onClick(View v)
  {
    // This becomes the active button before the picker opens, so onColorChanged routes picks to
    // highlight. The picker is seeded without notifying.
    this.view.activeColorButton = this.view.highlightButton;
    if (this.view.colorPicker == null)
      return;
    this.view.colorPicker.setColorPickerMode(this.view.highlightColorMode);
    this.view.colorPicker.setColorPickerSelectedColorNoNotify(this.view.highlightButton.getColor());
    this.view.colorPicker.showColorPicker();
    QSFontFormatTabView.refreshDependents(this.view);
  }
}
