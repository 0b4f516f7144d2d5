package com.qo.android.quickword.ui;

import android.view.View;

import com.qo.android.quickcommon.dragtoolbox.ui.content.colorpicker.SwatchColorPickerView;


public class QWBaseFontFormatTab$4 implements View.OnClickListener {
   
   private QWAbstractFontFormatTab tab;

   public QWBaseFontFormatTab$4(QWAbstractFontFormatTab panel) {
      this.tab = panel;
   }

   @Override
   public void onClick(View v) {
      // Records which button the picker's result belongs to, before the picker is shown.
      tab.activeColorButton = tab.fontColorButton;
      if (tab.colorPicker != null) {
         tab.colorPicker.setColorPickerMode(tab.colorPickerMode);
         
         // Font color gets the extended swatch set and the custom color view. The highlight picker
         // gets neither.
         tab.colorPicker.setColors(SwatchColorPickerView.DEFAULT_EXTENDED_SWATCH_COLORS, 7);
         // The NoNotify setter presets the current color without reporting a change.
         tab.colorPicker.setColorPickerSelectedColorNoNotify(tab.fontColorButton.getColor());
         tab.colorPicker.showCustomView();  
         tab.colorPicker.enableCustomColorPicker();
         tab.colorPicker.showColorPicker();
      }
   }
}
