/*
 * Marks the owning service request as cancelled when the user dismisses its progress dialog, so
 * its reply is never shown.
 */
package com.qo.android.am.pdflib.app;

import android.content.DialogInterface;

final class CancelListener
				implements android.content.DialogInterface.OnCancelListener
{

	final ServiceRequest service;

	CancelListener(ServiceRequest request)
	{
		super();
		service = request;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		service._cancelled = true;
	}
}
