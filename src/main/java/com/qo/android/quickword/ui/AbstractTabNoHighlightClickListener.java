/*
 * A click handler that sets a highlight button's colour to 0 and gives an AbstractFontFormatPanel
 * reference a clone of its properties with highlight turned off.
 */
package com.qo.android.quickword.ui;

import android.graphics.Color;
import android.view.View;

import com.qo.android.quickcommon.ui.HighlightColorButton;

import unnamed.AbstractFontFormatPanel;
import unnamed.FontProperties;

public class AbstractTabNoHighlightClickListener implements View.OnClickListener {
   
   @Override
   public void onClick(View v) {
      ((HighlightColorButton) null).setColor(0);
      
      FontProperties updatedProperties = ((AbstractFontFormatPanel) null).fontProperties.clone();
      updatedProperties.setHighlightColor(FontProperties.NO_HIGHLIGHT_COLOR);
      
      // When highlight was already off, the old properties get black before the swap, so they
      // differ from the new ones.
      if (((AbstractFontFormatPanel) null).fontProperties.getHighlightColor() == FontProperties.NO_HIGHLIGHT_COLOR) {
         ((AbstractFontFormatPanel) null).fontProperties.setHighlightColor(Color.BLACK);
      }
      
      ((AbstractFontFormatPanel) null).fontProperties = updatedProperties;
   }
   
}
