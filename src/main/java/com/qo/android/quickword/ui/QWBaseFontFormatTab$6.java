package com.qo.android.quickword.ui;

import android.view.View;

import com.qo.android.dialogs.PaletteAdapter;


public class QWBaseFontFormatTab$6 implements View.OnClickListener {
   
   private QWAbstractFontFormatTab tab;

   public QWBaseFontFormatTab$6(QWAbstractFontFormatTab panel) {
      this.tab = panel;
   }

   @Override
   public void onClick(View v) {
      // With no color picker, only the active button changes.
      tab.activeColorButton = tab.highlightColorButton;
      if (tab.colorPicker != null) {
         tab.colorPicker.setColorPickerMode(tab.colorPickerMode);
         // Highlight is limited to the fixed 16-color standard palette, with custom colors hidden
         // and disabled.
         tab.colorPicker.setColors(PaletteAdapter.standardPalette16, 8);
         tab.colorPicker.hideCustomView();
         tab.colorPicker.disableCustomColorPicker();
         tab.colorPicker.setColorPickerSelectedColorNoNotify(tab.highlightColorButton.getColor());
         tab.colorPicker.showColorPicker();
      }
   }
}
