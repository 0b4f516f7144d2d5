/*
 * Runs on the thread that created it once the request thread finishes: it closes the progress
 * dialog, then shows the reply's msg value in an alert unless the user cancelled.
 */
package com.qo.android.am.pdflib.app;

import android.os.Handler;
import android.os.Message;

final class ResponseHandler
				extends Handler
{
	final ServiceRequest service;

	ResponseHandler(ServiceRequest request)
	{
		super();
		service = request;
	}

	public final void handleMessage(Message message)
	{
		if (service._progress != null)
		{
			service._progress.dismiss();
			service._progress = null;
		}
		if ((!service._cancelled) && (service._response != null))
		{
			String msg = (String) service._response.get("msg");
			if (msg != null)
			{
				Utils.showAlertDlg(service._ctx, msg, false);
			}
		}
	}
}
