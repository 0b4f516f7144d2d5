package com.qo.android.quickword.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AbstractPointSizeChoiceListener;
import unnamed.AbstractPointSizeComparator;

public class QWAbstractFontFormatTab$3 implements View.OnClickListener {
   
   public QWAbstractFontFormatTab target;

   public QWAbstractFontFormatTab$3(QWAbstractFontFormatTab target) {
      this.target = target;
   }
   
   @Override
   public void onClick(View v) {
      // Used only if the current size is somehow not found.
      int initialSelection = 0;
      
      ArrayList pointSizes = new ArrayList(target.pointSizes);
      // A current size missing from the list is added and the list re-sorted, so the dialog always
      // offers it and can preselect it.
      if (!pointSizes.contains(target.getPointSize())) {
         pointSizes.add(target.getPointSize());
         Collections.sort(pointSizes, new AbstractPointSizeComparator(this));
      }
      ArrayAdapter adapter = new ArrayAdapter(target.context, android.R.layout.simple_spinner_dropdown_item, pointSizes);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      if (pointSizes.contains(target.getPointSize()))
         initialSelection = pointSizes.indexOf(target.getPointSize());
      new AlertDialog.Builder(target.context).setSingleChoiceItems(adapter, initialSelection, new AbstractPointSizeChoiceListener(this, pointSizes)).show();
      
   }
   
}
