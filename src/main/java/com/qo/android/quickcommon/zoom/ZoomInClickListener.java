/*
 * Handles a tap on a zoom-in control: a zoom reading 100 is first replaced by the zoom for the
 * model's current mode, and ZoomController is notified with MSG_ZOOM_IN and step 1 only when
 * zoomIn returns true.
 */
package com.qo.android.quickcommon.zoom;

import android.view.View;

import unnamed.ZoomController;

public class ZoomInClickListener 
implements View.OnClickListener {
	private ZoomController zoomController;
	
	public ZoomInClickListener(ZoomController zoomController){
		this.zoomController = zoomController;
	}
	
    @Override
    public void onClick(View v)
    {
      if (zoomController.zoomModel.getZoom() == 100) {
    	  zoomController.zoomModel.setZoom(zoomController.zoomModel.zoomForMode(zoomController.zoomModel.mode));
      }
      if (zoomController.zoomModel.zoomIn()) {
        ZoomController.notifyZoomStep(zoomController, ZoomController.MSG_ZOOM_IN, 1);
      }
    }
}
