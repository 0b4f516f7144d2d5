package com.qo.android.quickword.ui;

import android.view.View;

import unnamed.FontProperties;

/**
 * Click handler for the style check boxes. Changes go into a clone so the listener receives both
 * the new and the previous properties.
 */
public class QWBaseFontFormatTab$1 implements View.OnClickListener {
   
   private QWBaseFontFormatTab tab;

   public QWBaseFontFormatTab$1(QWBaseFontFormatTab panel) {
      this.tab = panel;
   }

   @Override
   public void onClick(View v) {
      // Without a change listener nothing is recorded, not even in tab.fontProperties.
      if (tab.fontChangeListener != null) {
         FontProperties updatedProperties = tab.fontProperties.clone();

         if (v == tab.boldCheckBox) {
            updatedProperties.setBold(tab.boldCheckBox.isChecked());
         }

         if (v == tab.italicCheckBox) {
            updatedProperties.setItalic(tab.italicCheckBox.isChecked());
         }

         if (v == tab.underlineCheckBox) {
            updatedProperties.setUnderline(tab.underlineCheckBox.isChecked());
         }

         if (v == tab.strikethroughCheckBox) {
            updatedProperties.setStrikethrough(tab.strikethroughCheckBox.isChecked());
         }

         // Superscript and subscript exclude each other. setChecked does not fire this click
         // listener, so the cleared property is cleared here too.
         if (v == tab.superscriptCheckBox) {
            tab.subscriptCheckBox.setChecked(false);
            updatedProperties.setSuperscript(tab.superscriptCheckBox.isChecked());
            updatedProperties.setSubscript(false);
         }

         if (v == tab.subscriptCheckBox) {
            tab.superscriptCheckBox.setChecked(false);
            updatedProperties.setSubscript(tab.subscriptCheckBox.isChecked());
            updatedProperties.setSuperscript(false);
         }
         // tab.fontProperties still holds the old state while the listener runs.
         tab.fontChangeListener.onFontPropertiesChanged(updatedProperties, tab.fontProperties);
         tab.fontProperties = updatedProperties;
      }
   }
}
