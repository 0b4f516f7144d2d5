package com.qo.android.quickword.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import unnamed.AbstractFontFaceChoiceListener;
import unnamed.AbstractFontFormatPanel;
import unnamed.FontProperties;

public class QWAbstractFontFormatTab$2 implements View.OnClickListener {
   
   public AbstractFontFormatPanel target;
   
   @Override
   public void onClick(View v) {
      ArrayList fontFamilies = new ArrayList(null);
      int initialSelection = 0;
      // When the current face is unknown, the placeholder goes first so the dialog can show it as
      // the selection.
      if (target.fontProperties.getFontFace().equals(FontProperties.UNKNOWN_FONT_FACE))
         fontFamilies.add(0, FontProperties.UNKNOWN_FONT_FACE);
      ArrayAdapter adapter = new ArrayAdapter(null, android.R.layout.simple_spinner_dropdown_item, fontFamilies);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // If the face is not listed, the first row stays preselected.
      if (fontFamilies.contains(target.getFontFace()))
         initialSelection = fontFamilies.indexOf(target.getFontFace());
      
      new AlertDialog.Builder(null).setSingleChoiceItems(adapter, initialSelection, new AbstractFontFaceChoiceListener(this, fontFamilies)).show();
   }

}
