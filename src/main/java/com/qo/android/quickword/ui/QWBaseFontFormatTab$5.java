package com.qo.android.quickword.ui;

import android.graphics.Color;
import android.view.View;

import unnamed.FontProperties;

public class QWBaseFontFormatTab$5 implements View.OnClickListener {
   
   private QWAbstractFontFormatTab tab;

   public QWBaseFontFormatTab$5(QWAbstractFontFormatTab panel) {
      this.tab = panel;
   }

   @Override
   public void onClick(View v) {
      tab.highlightColorButton.setColor(0);
      
      FontProperties updatedProperties = tab.fontProperties.clone();
      updatedProperties.setHighlightColor(FontProperties.NO_HIGHLIGHT_COLOR);
      // If highlight was already off, the old properties are set to black. The listener therefore
      // sees a change from black to no highlight.
      if (tab.fontProperties.getHighlightColor() == FontProperties.NO_HIGHLIGHT_COLOR) {
         tab.fontProperties.setHighlightColor(Color.BLACK);
      }
      // Unlike the style boxes, the properties are replaced even when there is no listener.
      if (tab.fontChangeListener != null) {
         tab.fontChangeListener.onFontPropertiesChanged(updatedProperties, tab.fontProperties);
      }
      tab.fontProperties = updatedProperties;
   }
}
