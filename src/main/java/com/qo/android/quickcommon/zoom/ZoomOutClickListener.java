/*
 * Handles a tap on a zoom-out control: a zoom reading 100 is first replaced by the zoom for the
 * model's current mode, and ZoomController is notified with MSG_ZOOM_OUT and step -1 only when
 * zoomOut returns true.
 */
package com.qo.android.quickcommon.zoom;

import android.view.View;

import unnamed.ZoomController;

public class ZoomOutClickListener 
implements View.OnClickListener {
	private ZoomController zoomController;
	
	public ZoomOutClickListener(ZoomController zoomController){
		this.zoomController = zoomController;
	}
	
    @Override
    public void onClick(View v)
    {
      if (zoomController.zoomModel.getZoom() == 100) {
    	  zoomController.zoomModel.setZoom(zoomController.zoomModel.zoomForMode(zoomController.zoomModel.mode));
      }
      if (zoomController.zoomModel.zoomOut()) {
        ZoomController.notifyZoomStep(zoomController, ZoomController.MSG_ZOOM_OUT, -1);
      }
    }
}
