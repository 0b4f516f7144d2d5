package com.qo.android.quickword.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.BasePointSizeChoiceListener;
import unnamed.BasePointSizeComparator;

public class QWBaseFontFormatTab$3 implements View.OnClickListener {

   public final QWAbstractFontFormatTab tab;

   @Override
   public void onClick(View v) {
      int initialSelection = -1;
      // A copy, so adding the current size does not change tab.pointSizes.
      ArrayList pointSizes = new ArrayList(tab.pointSizes);
      // An empty size is never added. Unless the list already holds it, no row is preselected.
      if (!pointSizes.contains(tab.getPointSize()) && !tab.getPointSize().equals("")) {
         pointSizes.add(tab.getPointSize());
         Collections.sort(pointSizes, new BasePointSizeComparator(this));
      }
      ArrayAdapter adapter = new ArrayAdapter(tab.context, android.R.layout.simple_spinner_dropdown_item, pointSizes);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      if (pointSizes.contains(tab.getPointSize()))
         initialSelection = pointSizes.indexOf(tab.getPointSize());
      new AlertDialog.Builder(tab.context).setSingleChoiceItems(adapter, initialSelection, new BasePointSizeChoiceListener(this, pointSizes)).show();
   }

   public QWBaseFontFormatTab$3(QWAbstractFontFormatTab panel) {
      super();
      tab = panel;
   }
}
