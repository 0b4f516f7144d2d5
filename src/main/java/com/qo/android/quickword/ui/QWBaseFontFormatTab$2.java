package com.qo.android.quickword.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import unnamed.BaseFontFaceChoiceListener;

public class QWBaseFontFormatTab$2 implements View.OnClickListener {

   public final QWAbstractFontFormatTab tab;

   @Override
   public void onClick(View v) {
      // A copy, so the dialog list does not share the panel's fontFaces list.
      ArrayList fontFamilies = new ArrayList(tab.fontFaces);
      ArrayAdapter adapter = new ArrayAdapter(tab.context, android.R.layout.simple_spinner_dropdown_item, fontFamilies);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // -1 leaves no row checked when the current face is not in the list.
      int initialSelection = -1;
      if (fontFamilies.contains(tab.getFontFace()))
         initialSelection = fontFamilies.indexOf(tab.getFontFace());

      new AlertDialog.Builder(tab.context).setSingleChoiceItems(adapter, initialSelection, new BaseFontFaceChoiceListener(this, fontFamilies)).show();
   }

   public QWBaseFontFormatTab$2(QWAbstractFontFormatTab panel) {
      super();
      tab = panel;
   }
}
