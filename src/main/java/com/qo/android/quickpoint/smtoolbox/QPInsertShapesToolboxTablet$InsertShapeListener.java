package com.qo.android.quickpoint.smtoolbox;

import android.view.View;

import com.qo.logger.Log;

public class QPInsertShapesToolboxTablet$InsertShapeListener
  implements View.OnClickListener
{
  private QPInsertShapesToolboxTablet toolbox;
  
  protected QPInsertShapesToolboxTablet$InsertShapeListener(QPInsertShapesToolboxTablet toolbox)
  {
    this.toolbox = toolbox;
  }
  
  @Override
  public void onClick(View view)
  {
    // The view tag is the String shape key passed to insertShape. The toolbox closes after every
    // insert.
    String shapeTag = (String)view.getTag();
    toolbox.quickpoint.insertShape(shapeTag);
    Log.verbose("TESTPOINT: Was inserted shape: " + shapeTag);
    toolbox.hide();
  }
}
