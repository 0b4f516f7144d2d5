package com.qo.android.quickword.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import unnamed.AbstractFontFaceChoiceListener;
import unnamed.FontProperties;

public class QWAbstractFontFormatTab$2 implements View.OnClickListener {
   
   public QWAbstractFontFormatTab target;

   public QWAbstractFontFormatTab$2(QWAbstractFontFormatTab target) {
      this.target = target;
   }
   
   @Override
   public void onClick(View v) {
      ArrayList fontFamilies = new ArrayList(target.fontFaces);
      int initialSelection = 0;
      // When the current face is unknown, the placeholder goes first so the dialog can show it as
      // the selection.
      if (target.fontProperties.getFontFace().equals(FontProperties.UNKNOWN_FONT_FACE))
         fontFamilies.add(0, FontProperties.UNKNOWN_FONT_FACE);
      ArrayAdapter adapter = new ArrayAdapter(target.context, android.R.layout.simple_spinner_dropdown_item, fontFamilies);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // If the face is not listed, the first row stays preselected.
      if (fontFamilies.contains(target.getFontFace()))
         initialSelection = fontFamilies.indexOf(target.getFontFace());
      
      new AlertDialog.Builder(target.context).setSingleChoiceItems(adapter, initialSelection, new AbstractFontFaceChoiceListener(this, fontFamilies)).show();
   }

}
