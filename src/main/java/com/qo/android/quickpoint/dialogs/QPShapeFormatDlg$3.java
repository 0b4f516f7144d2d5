package com.qo.android.quickpoint.dialogs;

import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ColorPickerDlg;
import com.qo.android.quickcommon.ui.QOCenterFilledButtonView;

import unnamed.ColorPickListener;
import unnamed.ShapeFormatSettings;

public class QPShapeFormatDlg$3
  implements View.OnClickListener
{
  public ShapeFormatSettings settings;
  public QOCenterFilledButtonView colorButton;
  
  @Override
  public void onClick(View view)
  {
    // A null settings.color opens the picker at color 0; the picked color comes back through
    // ColorPickListener, which holds this listener.
    new ColorPickerDlg(colorButton.getContext(), new ColorPickListener(this), settings.color != null ? settings.color.intValue() : 0, colorButton.getContext().getString(ResourceHelper.getStringId("pick_color"))).show();
  }
}
