/*
 * A click handler that assigns null to activeColorButton through an AbstractFontFormatPanel
 * reference.
 */
package com.qo.android.quickword.ui;

import android.view.View;

import unnamed.AbstractFontFormatPanel;

public class AbstractTabHighlightColorClickListener implements View.OnClickListener {

   @Override
   public void onClick(View v) {
      ((AbstractFontFormatPanel) null).activeColorButton = null;
   }
   
}
