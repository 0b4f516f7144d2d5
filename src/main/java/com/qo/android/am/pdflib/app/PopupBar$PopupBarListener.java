package com.qo.android.am.pdflib.app;

/**
 * Told which button of a popup bar was tapped.
 */
public interface PopupBar$PopupBarListener
{
    void onClick(int buttonResId, String cookie);
}
